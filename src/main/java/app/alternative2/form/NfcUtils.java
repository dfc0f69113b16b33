/*
 * Decodes a raw tag response byte array into a CheckInRecord, and shows simple message dialogs.
 * parseTag checks the status byte and the length, then rebuilds the 8-byte UID in reverse order
 * and derives technology, manufacturer and product traits from its first three bytes. It reads
 * DSFID and AFI at fixed offsets, while size, block size and IC reference move one byte further on
 * in the extended format. The dialog helpers either show an InfoDialogFragment or build an
 * AlertDialog directly, and fall back to a toast if that fails.
 */
package app.alternative2.form;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import nfc.ByteUtils;
import nfc.CheckInRecord;

import com.dravaria.sepiav3.R;

public class NfcUtils {

  /**
   * Shared by every call of showMessageWithTitle and overwritten each time, so they hold only the
   * latest dialog's builder and resources.
   */
  private static AlertDialog.Builder builder;
  private static Resources resources;

  /**
   * Returns true only when every field was filled. On false, the record may already hold values
   * set before the failing check, such as the UID and product name. isExtendedFormat must be set
   * on the record before the call, since it decides both the length check and the offsets.
   */
  static public boolean parseTag(byte[] data, CheckInRecord dat) {

    if (data.length == 0 || data[0] != 0) { // tag error
      return false;
    }

    // Indexes up to 14, or 15 in the extended format, are read further down.
    if (data.length < (dat.isExtendedFormat() ? 16 : 15)) {return false;}

    byte[] uid = new byte[8];
    String uidText = "";
    // The UID sits in bytes 2 to 9, lowest first. Reading from data[9] down to data[2] reverses
    // it: i=1 copies data[9] into uid[0], i=8 copies data[2] into uid[7], and uidText is built in
    // that same order.
    for (int i = 1; i <= 8; i++) {
      uid[i-1] = data[10-i];
      uidText += ByteUtils.toHex(uid[i-1]);
    }

    // set tag uid
    dat.setUid(uidText);

    // first uid byte = tag techno
    String techno = "Unknown techno";

    if (uid[0] == (byte)0xE0) {techno = "ISO 15693";}
    if (uid[0] == (byte)0xD0) {techno = "ISO 14443";}
    dat.setTechno(techno);

    // second uid byte = tag manufacturer
    String manufacturer = "Unknown manufacturer";
    if (uid[1] == (byte)0x02) {manufacturer = "STMicroelectronics";}
    if (uid[1] == (byte)0x04) {manufacturer = "NXP";}
    if (uid[1] == (byte)0x07) {manufacturer = "Texas Instrument";}
    dat.setManufacturer(manufacturer);

    // third uid byte = tag reference
    if (uid[2] >= 0x04 && uid[2] <= 0x07) {
      dat.setProductName("LRI512");
      dat.setCustomerMemoryReset(false);
      dat.setEncryptedDataSupported(false);
    } else if (uid[2] >= 0x14 && uid[2] <= 0x17) {
      dat.setProductName("LRI64");
      dat.setCustomerMemoryReset(false);
      dat.setEncryptedDataSupported(false);
    } else if (uid[2] >= 0x20 && uid[2] <= 0x23) {
      dat.setProductName("LRI2K");
      dat.setCustomerMemoryReset(true);
      dat.setEncryptedDataSupported(false);
    } else if (uid[2] >= 0x28 && uid[2] <= 0x2B) {
      dat.setProductName("LRIS2K");
      dat.setCustomerMemoryReset(false);
      dat.setEncryptedDataSupported(false);
    } else if (uid[2] >= 0x2C && uid[2] <= 0x2F) {
      dat.setProductName("M24LR64");
      dat.setCustomerMemoryReset(true);
      dat.setEncryptedDataSupported(true);
    } else if (uid[2] >= 0x40 && uid[2] <= 0x43) {
      dat.setProductName("LRI1K");
      dat.setCustomerMemoryReset(true);
      dat.setEncryptedDataSupported(false);
    } else if (uid[2] >= 0x44 && uid[2] <= 0x47) {
      dat.setProductName("LRIS64K");
      dat.setCustomerMemoryReset(true);
      dat.setEncryptedDataSupported(true);
    } else if (uid[2] >= 0x48 && uid[2] <= 0x4B) {
      dat.setProductName("M24LR01E");
      dat.setCustomerMemoryReset(true);
      dat.setEncryptedDataSupported(false);
    } else if (uid[2] >= 0x4C && uid[2] <= 0x4F) {
      dat.setProductName("M24LR16E");
      dat.setCustomerMemoryReset(true);
      dat.setEncryptedDataSupported(true);
      // this product needs the extended format
      if (!dat.isExtendedFormat()) {
        // Rejected only after the product name and flags were already written to the record.
        return false;
      }
    } else if (uid[2] >= 0x50 && uid[2] <= 0x53) {
      dat.setProductName("M24LR02E");
      dat.setCustomerMemoryReset(true);
      dat.setEncryptedDataSupported(false);
    } else if (uid[2] >= 0x54 && uid[2] <= 0x57) {
      dat.setProductName("M24LR32E");
      dat.setCustomerMemoryReset(true);
      dat.setEncryptedDataSupported(true);
      if (!dat.isExtendedFormat()) {
        return false;
      }
    } else if (uid[2] >= 0x58 && uid[2] <= 0x5B) {
      dat.setProductName("M24LR04E");
      dat.setCustomerMemoryReset(true);
      dat.setEncryptedDataSupported(true);
    } else if (uid[2] >= 0x5C && uid[2] <= 0x5F) {
      dat.setProductName("M24LR64E");
      dat.setCustomerMemoryReset(true);
      dat.setEncryptedDataSupported(true);
      if (!dat.isExtendedFormat()) {
        return false;
      }
    } else if (uid[2] >= 0x60 && uid[2] <= 0x63) {
      dat.setProductName("M24LR08E");
      dat.setCustomerMemoryReset(true);
      dat.setEncryptedDataSupported(true);
    } else if (uid[2] >= 0x64 && uid[2] <= 0x67) {
      dat.setProductName("M24LR128E");
      dat.setCustomerMemoryReset(true);
      dat.setEncryptedDataSupported(true);
      if (!dat.isExtendedFormat()) {
        return false;
      }
    } else if (uid[2] >= 0x6C && uid[2] <= 0x6F) {
      dat.setProductName("M24LR256E");
      dat.setCustomerMemoryReset(true);
      dat.setEncryptedDataSupported(true);
      if (!dat.isExtendedFormat()) {
        return false;
      }
    } else if (uid[2] >= (byte)0xF8 && uid[2] <= (byte)0xFB) {
      // detected product
      dat.setProductName("detected product");
      // uid[2] is a signed byte, so this range is cast to -8..-5. Every earlier range lies below
      // 0x80 and compares as written.
      dat.setHighSpeed(true);
      dat.setCustomerMemoryReset(true);
      dat.setEncryptedDataSupported(true);
    } else {
      // Only this branch and the one above set the high-speed flag; the other branches leave the
      // record's earlier value.
      dat.setProductName("Unknown product");
      dat.setHighSpeed(false);
      dat.setCustomerMemoryReset(false);
      dat.setEncryptedDataSupported(false);
    }

    // DSFID and AFI sit at offsets 10 and 11 in both formats.
    dat.setDsfid(ByteUtils.toHex(data[10]));
    dat.setAfi(ByteUtils.toHex(data[11]));

    // memory size
    String size;
    // In the extended format the size spans two bytes, and the text for data[13] comes before the
    // text for data[12]. Each later field then sits one byte further on: block size comes from
    // data[14] instead of data[13], and the IC reference from data[15] instead of data[14].
    if (dat.isExtendedFormat()) {
      String hexNumber = new String();
      hexNumber += ByteUtils.toHex(data[13]);
      hexNumber += ByteUtils.toHex(data[12]);
      size = hexNumber;
    }
    else {
      size = ByteUtils.toHex(data[12]);
    }

    dat.setMemorySize(size);

    String b8;
    if (dat.isExtendedFormat()) {
      b8 = ByteUtils.toHex(data[14]);
    }
    else {
      b8 = ByteUtils.toHex(data[13]);
    }
    dat.setBlockSize(b8);

    String b9;
    if (dat.isExtendedFormat()) {
      b9 = ByteUtils.toHex(data[15]);
    }
    else {
      b9 = ByteUtils.toHex(data[14]);
    }
    dat.setIcReference(b9);
    return true;
  }

  public static void showInfoDialog(String message, FragmentManager fm, String title) {
    InfoDialogFragment idiag = InfoDialogFragment.newInstance(message, title);
    idiag.show(fm, "infoDialog");
  }

  /**
   * Same as showMessageWithTitle, with no title set.
   */
  static public void showMessage(String message, Context context) {
    showMessageWithTitle(message, context, null);
  }

  static public void showMessageWithTitle(String message, Context context, String title) {
    // Read before the try, so the catch can still load the error text.
    resources = context.getResources();
    try {
      builder = new AlertDialog.Builder(context);
      if (title != null) {
        builder.setTitle(title);
      }
      builder.setMessage(message);
      builder.setNeutralButton(resources.getString(R.string.alert_button_ok),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // do nothing
                }
              });
      AlertDialog alertDialog = builder.create();
      alertDialog.show();
    }
    catch(Exception e){
      // Any exception thrown while building or showing the dialog ends in this short error toast
      // instead.
      Toast t = Toast.makeText(context, resources.getString(R.string.general_processing_error), Toast.LENGTH_SHORT);
      t.show();
    }
  }

}
