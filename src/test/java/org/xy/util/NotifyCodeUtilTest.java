/*
 * Checks that checkNotifyCode returns 1 for the known code NOTIFI_16 and 0 for NOTIFI_17.
 */
package org.xy.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NotifyCodeUtilTest {
	@Test
	public void knownCodeGivesOneUnknownGivesZero() {
		assertEquals(1, NotifyCodeUtil.checkNotifyCode("NOTIFI_16"));
		assertEquals(0, NotifyCodeUtil.checkNotifyCode("NOTIFI_17"));
	}
}
