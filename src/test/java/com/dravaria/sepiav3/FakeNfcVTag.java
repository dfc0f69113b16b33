/*
 * Imitates an NFC-V tag for the tests by putting a dynamic proxy of the hidden INfcTag interface
 * behind a real Tag, so the framework's own classes send their commands to answer(). tag() builds
 * that Tag with the UID in reversed byte order. answer() chooses its reply by the command byte at
 * index 1. The password flag and the blocks map are shared by every Tag made from one instance,
 * and tests read blocks to see what was written.
 */
package com.dravaria.sepiav3;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * An ISO 15693 (NFC-V) tag for the tests, behind the framework's own Tag and NfcV classes: it answers
 * Get System Info, Write Single Block (blocks from 2 on only after the password was presented) and
 * Present Password, and keeps the blocks written.
 */
final class FakeNfcVTag {
    final byte[] uidMsbFirst;
    final byte[] password;
    /**
     * Maps a block number to the 4 bytes written there; only writes the tag accepted are stored.
     */
    final Map<Integer, byte[]> blocks = new HashMap<>();
    /**
     * Set by the password command and checked by every block write.
     */
    private boolean passwordPresented;

    FakeNfcVTag(byte[] uidMsbFirst, byte[] password) {
        this.uidMsbFirst = uidMsbFirst;
        this.password = password;
    }

    Tag tag() {
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "transceive":
                            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, answer((byte[]) args[1]));
                        case "isTagUpToDate":
                        case "isPresent":
                            return true;
                        case "getMaxTransceiveLength":
                            return 253;
                        case "connect":
                        case "reconnect":
                        case "setTimeout":
                        case "getTimeout":
                            return 0;
                        default:
                            return null;
                    }
                });
        Bundle extras = new Bundle();
        extras.putByte("respflags", (byte) 0);
        extras.putByte("dsfid", (byte) 0);
        // The Tag id holds the UID reversed, so the UID given first byte first is flipped on a
        // copy. For example E0 02 23 00 00 00 A0 01 becomes 01 A0 00 00 00 23 02 E0.
        byte[] id = uidMsbFirst.clone();
        for (int i = 0; i < id.length / 2; i++) {
            byte b = id[i];
            id[i] = id[id.length - 1 - i];
            id[id.length - 1 - i] = b;
        }
        Tag tag = new Tag(id, new int[]{TagTechnology.NFC_V}, new Bundle[]{extras}, 1, 1L, service);
        // Robolectric's connect() only keeps a flag of its own, so the tag starts out connected.
        tag.setConnectedTechnology(TagTechnology.NFC_V);
        return tag;
    }

    private byte[] answer(byte[] command) {
        switch (command[1]) {
            case 0x2B: {
                // Builds a 15-byte reply: a first byte of 0, 0x0F at index 1, then the UID
                // reversed into indexes 2 to 9, and fixed values at 12 to 14.
                byte[] info = new byte[15];
                info[1] = 0x0F;
                for (int i = 0; i < 8; i++) {
                    info[2 + i] = uidMsbFirst[7 - i];
                }
                info[12] = 0x3F;
                info[13] = 0x03;
                info[14] = 0x2C;
                return info;
            }
            case 0x21:
                // Block number is at index 2 and data at indexes 3 to 6. A write to block 2 or
                // higher before the password was accepted gets a two-byte refusal and is not
                // stored.
                if (command[2] >= 2 && !passwordPresented) {
                    return new byte[]{0x01, 0x0F};
                }
                blocks.put((int) command[2], Arrays.copyOfRange(command, 3, 7));
                return new byte[]{0x00};
            case (byte) 0xB3:
                // Compares bytes 4 to 7 of the command with the password. A wrong password clears
                // the flag again, so the blocks it unlocked are locked until the right one is
                // given.
                passwordPresented = Arrays.equals(password, Arrays.copyOfRange(command, 4, 8));
                return passwordPresented ? new byte[]{0x00} : new byte[]{0x01, 0x0F};
            default:
                // Any other command byte gets a two-byte refusal.
                return new byte[]{0x01, 0x01};
        }
    }
}
