/*
 * Checks the conversion and transport rules of AbstractCommonData, DataConvertFactory and
 * ServiceController that the app's screens depend on. The conversion tests parse inline JSON and
 * read fields back as int, double, float, string and date. The round-trip test parses one nested
 * reply and checks that the same reads hold after re-parsing its toString and after Java
 * serialization. The service test puts request fields and an IServiceLogic under "iservice" into
 * one map, passes it to addService and waits until one of two callback slots is filled, noting
 * whether the callback ran on the main looper.
 */
package com.zenrelin;

import static org.junit.Assert.*;

import android.os.Looper;


import com.bravinex.android.libs.service.IServiceLogic;
import com.bravinex.android.libs.service.ServiceController;
import com.bravinex.android.libs.util.SystemUtil;
import com.bravinex.commondata.AbstractCommonData;
import com.bravinex.exception.InstanceDataException;
import com.bravinex.factory.DataConvertFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;

/** The maker's library rules the jobs rest on: value conversions, JSON, and ServiceController against the backend stand-in. */
public class LibraryRulesTest extends AppTestBase {
	/**
	 * Food ids come as text ("7") and as a number (8), the price is a whole-valued double, and
	 * "cities" nests an empty list, so each read path meets both forms.
	 */
	private static final String REPLY = "{\"status\":1,\"message\":\"查询成功\",\"data\":{\"user\":{\"id\":3,\"usernum\":\"13800000001\"},"
			+ "\"foods\":[{\"id\":\"7\",\"price\":12.0,\"newinfo\":[\"辣\",\"鲜\"]},{\"id\":8,\"price\":9.5}],"
			+ "\"cities\":[[{\"cityname\":\"长沙\",\"enword\":\"C\"}],[]],\"sendprice\":20}}";

	/**
	 * call clears both slots first, so whichever one becomes non-null shows which callback the
	 * controller chose.
	 */
	private final AbstractCommonData[] got = new AbstractCommonData[2];// [0] doSuccess, [1] doError
	private boolean onMain;

	@Test
	public void valuesConvertBetweenTextAndNumbers() throws Exception {
		// Keys: numeric text "n", integer "i", whole double "p", fractional "d", padded text "s",
		// timestamp "t" and empty text "e".
		AbstractCommonData acd = DataConvertFactory.getInstanceByJson(
				"{\"n\":\"3\",\"i\":3,\"p\":12.0,\"d\":2.5,\"s\":\" 9.5 \",\"t\":\"2024-05-01 10:00:00\",\"e\":\"\"}");
		assertEquals(Integer.valueOf(3), acd.getIntValue("n"));
		assertEquals("3", acd.getStringValue("i"));
		// A whole-valued double reads back as text without its fraction: 12.0 gives "12", while
		// 2.5 keeps "2.5".
		assertEquals("12", acd.getStringValue("p"));
		assertEquals("2.5", acd.getStringValue("d"));
		assertEquals(12.0, acd.getDoubleValue("p"), 0);
		assertEquals(9.5f, acd.getFloatValue("s"), 0);
		// Both a missing key and empty text must give null from every numeric getter, not zero and
		// not an exception.
		for (String k : new String[] { "none", "e" }) {
			assertNull(acd.getIntValue(k));
			assertNull(acd.getDoubleValue(k));
			assertNull(acd.getFloatValue(k));
		}
		assertNull(acd.getStringValue("none"));
		assertEquals("2024-05-01 10:00:00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(acd.getDateValue("t")));
		// putDateValue has to store the date so that getStringValue gives back the same yyyy-MM-dd
		// HH:mm:ss form it was parsed from.
		acd.putDateValue("t2", acd.getDateValue("t"));
		assertEquals("2024-05-01 10:00:00", acd.getStringValue("t2"));
	}

	@Test
	public void jsonAndSerializableRoundTrips() throws Exception {
		AbstractCommonData acd = DataConvertFactory.getInstanceByJson(REPLY);
		// Three copies are checked: the parsed object, a re-parse of its toString, and a
		// serialized copy.
		for (AbstractCommonData x : new AbstractCommonData[] { acd, DataConvertFactory.getInstanceByJson(acd.toString()), reserialize(acd) }) {
			AbstractCommonData data = x.getDataValue("data");
			assertEquals("13800000001", data.getDataValue("user").getStringValue("usernum"));
			List<AbstractCommonData> foods = data.getArrayValue("foods");
			assertEquals(Integer.valueOf(7), foods.get(0).getIntValue("id"));
			assertEquals("12", foods.get(0).getStringValue("price"));
			assertEquals("鲜", foods.get(0).<String>getArrayValue("newinfo").get(1));
			assertEquals("8", foods.get(1).getStringValue("id"));
			List<List<AbstractCommonData>> cities = data.getArrayValue("cities");
			assertEquals("长沙", cities.get(0).get(0).getStringValue("cityname"));
			assertTrue(cities.get(1).isEmpty());
			assertEquals(20.0, data.getDoubleValue("sendprice"), 0);
			// toString must equal org.json's own rendering of REPLY, so key order and number forms
			// cannot drift.
			assertEquals(new JSONObject(REPLY).toString(), x.toString());
		}
		assertEquals(15.0, DataConvertFactory.getInstanceByJson("{\"status\":1,\"data\":15}").getDoubleValue("data"), 0);
		// Each bad input must raise InstanceDataException, and fail(bad) names any input that got
		// through.
		for (String bad : new String[] { "", "<html>502</html>", "{\"status\":1,", "[1,2]" }) {
			try {
				DataConvertFactory.getInstanceByJson(bad);
				fail(bad);
			} catch (InstanceDataException expected) {
			}
		}
	}

	@Test
	public void addServiceJudgesByStatusAndCallsBackOnMainThread() throws Exception {
		call("url", "http://203.0.113.10/api/User/userlogin", "usernum", "13800000001", "userpwd", "123456", "jpushcode", "");
		assertNotNull(got[0]);
		assertFalse(got[0].getDataValue("data").getStringValue("token").isEmpty());

		// The wrong password still gets a reply, but the status routes it to doError and the
		// server's message shows as a toast.
		call("url", "http://203.0.113.10/api/User/userlogin", "usernum", "13800000001", "userpwd", "654321", "jpushcode", "");
		assertNotNull(got[1]);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

		// Port 1 on loopback refuses the connection, so a network failure also reaches doError,
		// with its own toast.
		call("url", "http://127.0.0.1:1/api/User/userlogin", "usernum", "13800000001", "userpwd", "123456");
		assertNotNull(got[1]);
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		// serverUrl swaps scheme and host for the SERVER_PROPERTY value and keeps path and query.
		assertEquals(System.getProperty(ServiceController.SERVER_PROPERTY) + "/geocoder?address=长沙&output=json",
				ServiceController.serverUrl("http://api.map.baidu.com/geocoder?address=长沙&output=json"));
	}

	/**
	 * kv alternates keys and values, and an odd count throws on kv[i + 1].
	 */
	private void call(Object... kv) {
		got[0] = got[1] = null;
		onMain = false;
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		for (int i = 0; i < kv.length; i += 2) acd.putObjectValue((String) kv[i], kv[i + 1]);
		acd.putObjectValue("iservice", new IServiceLogic() {
			public AbstractCommonData doSuccess(AbstractCommonData r) {
				onMain = Looper.myLooper() == Looper.getMainLooper();
				return got[0] = r;
			}

			public AbstractCommonData doError(AbstractCommonData r) {
				onMain = Looper.myLooper() == Looper.getMainLooper();
				return got[1] = r;
			}
		});
		ServiceController.addService(acd, RuntimeEnvironment.getApplication());
		waitFor(() -> got[0] != null || got[1] != null);
		assertTrue(onMain);
	}

	/**
	 * A fresh instance comes back through object streams, so everything stored in
	 * AbstractCommonData must be Serializable.
	 */
	private static AbstractCommonData reserialize(AbstractCommonData acd) throws Exception {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bo)) {
			out.writeObject(acd);
		}
		return (AbstractCommonData) new ObjectInputStream(new ByteArrayInputStream(bo.toByteArray())).readObject();
	}

	@Test
	public void fileUploadBodyEndsWithTheCloseDelimiter() throws Exception {
		File photo = File.createTempFile("avatar", ".jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		AbstractCommonData acd = DataConvertFactory.getInstanceEmpty();
		// The status "1" shows that the server accepted the multipart body carrying the three-byte
		// file.
		acd.putStringValue("url", System.getProperty(ServiceController.SERVER_PROPERTY) + "/api/Index/foodlist");
		acd.putObjectValue("file", photo);
		AbstractCommonData back = SystemUtil.sendDataAndFile(acd);
		assertNotNull(back);
		assertEquals("1", back.getStringValue("status"));
	}
}
