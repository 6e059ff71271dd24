/*
 * Checks that RawUtil.getRawId maps the key PIAN_TOU to the raw resource named piantou, and that
 * this resource opens and yields at least one byte rather than end of stream.
 */
package org.xy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RawUtilTest {
	@Test
	public void pianTouNamesTheRawVideo() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int id = RawUtil.getRawId("PIAN_TOU");
		assertEquals("piantou", res.getResourceEntryName(id));
		InputStream in = res.openRawResource(id);
		assertTrue(in.read() >= 0);
		in.close();
	}
}
