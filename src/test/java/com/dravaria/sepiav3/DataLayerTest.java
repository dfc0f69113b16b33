/*
 * Checks the data layer without any screen, in two tests. The first inserts a server, a vehicle,
 * an image and a form result in one DAO session. It then reads them back through a second session,
 * follows the relations both ways, looks at the raw status column and updates the status. The
 * second parses a login answer with Gson into LoginResponse and checks the fields whose Java names
 * differ from the JSON keys.
 */
package com.dravaria.sepiav3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.dravaria.sepiav3.dbModel.Alternative2Result;
import com.dravaria.sepiav3.dbModel.AuditObjectStatus;
import com.dravaria.sepiav3.dbModel.FloorcheckVehicle;
import com.dravaria.sepiav3.dbModel.Image;
import com.dravaria.sepiav3.dbModel.Server2;
import com.dravaria.sepiav3.dbModel.gen.DaoSession;
import com.dravaria.sepiav3.dbModel.gen.FloorcheckVehicleDao;
import com.dravaria.sepiav3.model.LoginResponse;
import com.google.gson.Gson;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Test
    public void vehicleWithImagesAndResultsIsSavedAndReadBackThroughTheRelations() {
        // Ids are passed as null and insert fills them in; the next constructors read them back
        // through getServerId and getFloorcheckVehicleId, so the insert order server, vehicle,
        // image, result matters.
        DaoSession session = SepiaApplication.getInstance().getDaoMaster().newSession();
        Server2 server = new Server2(null, "S1", "Server", "http://127.0.0.1/sepia", "u", "p",
                true, true, true, "sid", new Date(), 3);
        session.getServer2Dao().insert(server);
        FloorcheckVehicle vehicle = new FloorcheckVehicle(null, AuditObjectStatus.READYTOSYNC, server.getServerId(),
                "WVW123", "Golf", "1", "A", new Date(), "4711", "E0020000", 7L, 48.1, 11.5, 5.0, null,
                null, null, null, "Z");
        session.getFloorcheckVehicleDao().insert(vehicle);
        Image image = new Image(null, vehicle.getFloorcheckVehicleId(), "/pics/1.jpg", AuditObjectStatus.READYTOSYNC,
                "FRONT", new Date(), 0, 0, 0, 0.1, 0.2, 9.8, 48.1, 11.5, 5.0);
        session.getImageDao().insert(image);
        session.getAlternative2ResultDao().insert(new Alternative2Result(null, vehicle.getFloorcheckVehicleId(),
                "12", null, "42", null, "note"));

        // A second session, so the reads below come from the database through the relation getters
        // and not from the objects just inserted.
        DaoSession fresh = SepiaApplication.getInstance().getDaoMaster().newSession();
        List<FloorcheckVehicle> ready = fresh.getFloorcheckVehicleDao().queryBuilder()
                .where(FloorcheckVehicleDao.Properties.Status.eq(AuditObjectStatus.READYTOSYNC)).list();
        assertEquals(1, ready.size());
        FloorcheckVehicle loaded = ready.get(0);
        assertEquals("4711", loaded.getObjectId());
        // 7L is the location id given in the vehicle constructor, read back through getFc_loc_oid.
        assertEquals(7L, loaded.getFc_loc_oid());
        assertEquals("S1", loaded.getServer().getSrvId());
        assertEquals(1, loaded.getImages().size());
        assertEquals("/pics/1.jpg", loaded.getImages().get(0).getPath());
        // Goes from the image back to its vehicle; reaching fgnr "WVW123" shows that the foreign
        // key points to the vehicle inserted above.
        assertEquals("WVW123", loaded.getImages().get(0).getVehicle().getFgnr());
        assertEquals("42", loaded.getResults().get(0).getAdfN());
        assertTrue(fresh.getServer2Dao().load(server.getServerId()).getConfigured());

        // The raw SQL shows that the status is stored as the text of the enum's name,
        // "READYTOSYNC", and not as a number.
        try (Cursor cursor = fresh.getDatabase().rawQuery("SELECT STATUS FROM FLOORCHECK_VEHICLE", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("READYTOSYNC", cursor.getString(0));
        }
        // loaded came from a session, so update() can write it back. The count of rows with any
        // status other than COMPLETE must then be 0, since this is the only row.
        loaded.setStatus(AuditObjectStatus.COMPLETE);
        loaded.update();
        assertFalse(fresh.getFloorcheckVehicleDao().queryBuilder()
                .where(FloorcheckVehicleDao.Properties.Status.notEq(AuditObjectStatus.COMPLETE)).count() > 0);
    }

    @Test
    public void loginAnswerMapsOntoTheConfig() {
        // A login answer with one alternative, one field with one selection, one asset code and
        // one picture code, all nested under "SRV".
        String json = "{\"SRV\":{\"message\":\"OK\",\"sessionId\":\"abc\",\"tac\":\"1\",\"isAuditor\":true,"
                + "\"pics_count\":3,\"cDocList\":[\"lost\",\"sold\"],\"fciHideObjList\":5,"
                + "\"altList\":[{\"ALT_ID\":\"7\",\"ALT_TXT\":\"Sold\",\"ADF_LIST\":[{\"F_OID\":\"9\",\"F_ID\":\"buyer\","
                + "\"F_TYPE\":\"T\",\"MIN_LENGTH\":3,\"F_SEL\":[{\"SEL_TXT\":\"Yes\",\"SEL_VAL\":\"Y\"}]}]}],"
                + "\"assetCodeList\":[{\"ASSET_CODE\":\"NEW\",\"PICREQ\":\"FRONT,VIN\",\"NO_SPIES\":true}],"
                + "\"picCodeList\":[{\"PIC_CODE\":\"FRONT\",\"BTN\":\"Front\"}]}}";
        LoginResponse response = new Gson().fromJson(json, LoginResponse.class);
        // The "SRV" object lands on sepiaConfig.
        assertEquals("OK", response.sepiaConfig.message);
        // The key "sessionId" lands on the field sessionID.
        assertEquals("abc", response.sepiaConfig.sessionID);
        assertTrue(response.sepiaConfig.isAuditor);
        assertEquals(3, response.sepiaConfig.pics_count);
        assertEquals("sold", response.sepiaConfig.cDocList[1]);
        // The key "fciHideObjList" lands on listSearchMatchCount.
        assertEquals(5, response.sepiaConfig.listSearchMatchCount);
        // ALT_TXT fills text and ADF_LIST fills fields; within a field, F_ID fills key and F_OID
        // fills fId.
        assertEquals("Sold", response.sepiaConfig.alternatives.get(0).text);
        assertEquals("buyer", response.sepiaConfig.alternatives.get(0).fields.get(0).key);
        assertEquals("9", response.sepiaConfig.alternatives.get(0).fields.get(0).fId);
        // MIN_LENGTH is held as a boxed Integer, hence the comparison with Integer.valueOf(3).
        assertEquals(Integer.valueOf(3), response.sepiaConfig.alternatives.get(0).fields.get(0).stringLength);
        assertEquals("Y", response.sepiaConfig.alternatives.get(0).fields.get(0).values.get(0).value);
        assertEquals("FRONT,VIN", response.sepiaConfig.assetCodeList.get(0).picReq);
        // NO_SPIES lands on noSpyPics, PICREQ on picReq and BTN on btnText.
        assertTrue(response.sepiaConfig.assetCodeList.get(0).noSpyPics);
        assertEquals("Front", response.sepiaConfig.picCodeList.get(0).btnText);
    }
}
