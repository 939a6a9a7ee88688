/*
 * Unit checks of the plug-in's data classes, run without the workbench. UploadResponse and
 * ProgressResponse are each parsed from a JSON string, read through their getters and written back
 * with toJSON, and EnvironmentStatus.forValue turns numbers into constants. Unreadable or mistyped
 * input is expected to come back as result 99, not as a thrown exception.
 */
package welteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import welteria.data.EnvironmentStatus;

/** The upload's answer and progress, and the environment states. */
public class DataTest {
	@Test
	public void uploadResponseReadsAndWritesItsJson() {
		UploadResponse response = new UploadResponse().fromString("{\"result\":0,\"file\":\"app.war\",\"request\":{\"fid\":7}}");
		assertTrue(response.isOK());
		assertEquals("app.war", response.getFile());
		JSONObject json = response.toJSON();
		assertEquals("app.war", json.getString("file"));
		assertEquals(7, json.getJSONObject("request").getInt("fid"));
		// A body that is not JSON and a file field of the wrong type both leave result 99.
		assertEquals(99, new UploadResponse().fromString("<html>Bad gateway</html>").getResult());
		assertEquals(99, new UploadResponse().fromString("{\"result\":0,\"file\":{}}").getResult());
	}

	@Test
	public void progressResponseReadsAndWritesItsJson() {
		ProgressResponse response = new ProgressResponse().fromString("{\"result\":0,\"total\":100,\"current\":40}");
		assertEquals(100, response.getTotal());
		assertEquals(40, response.getCurrent());
		// Speed reads -1, and time in the JSON reads -1, when the parsed body carries neither.
		assertEquals(-1, response.getSpeed());
		JSONObject json = response.toJSON();
		assertEquals(100, json.getInt("total"));
		assertEquals(-1, json.getInt("time"));
		assertEquals(99, new ProgressResponse().fromString("{\"total\":\"all\"}").getResult());
		assertEquals(99, new ProgressResponse().fromString("[").getResult());
	}

	@Test
	public void progressEndsWithNoSpeedAndNoTimeExactlyAtTheTotal() throws InterruptedException {
		ProgressResponse progress = new ProgressResponse();
		progress.setTotal(10000);
		progress.add2Current(5000);
		// The pause makes the time between the two additions non-zero, so the speed at 9000 of
		// 10000 comes out positive.
		Thread.sleep(20);
		progress.add2Current(4000);
		assertTrue(progress.getSpeed() > 0);
		assertTrue(progress.getTime() > 0);
		// Reaching exactly 10000 of 10000 is expected to zero both the speed and the remaining
		// time.
		progress.add2Current(1000);
		assertEquals(0, progress.getSpeed());
		assertEquals(0, progress.getTime());
	}

	@Test
	public void environmentStatusMapsEachNumber() {
		assertEquals(EnvironmentStatus.ENV_STATUS_TYPE_RUNNING, EnvironmentStatus.forValue(1));
		assertEquals(EnvironmentStatus.ENV_STATUS_TYPE_DOWN, EnvironmentStatus.forValue(2));
		assertEquals(EnvironmentStatus.ENV_STATUS_TYPE_GOING_TO_SLEEP, EnvironmentStatus.forValue(14));
		// Numbers on either side of the known range give null instead of an exception.
		assertNull(EnvironmentStatus.forValue(0));
		assertNull(EnvironmentStatus.forValue(15));
	}
}
