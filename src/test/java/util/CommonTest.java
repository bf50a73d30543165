/*
 * Checks Common's schedule lookups on sample times: which times are schedule slots, which earlier
 * time each slot maps back to, and which slots count as repeat slots.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommonTest {

	@Test
	void scheduleRules() {
		assertTrue(Common.isSymedexTime("13:30"));
		assertTrue(Common.isSymedexTime("00:00"));
		// 12:00 is off the schedule, which is why a 12:00 run queues nothing.
		assertFalse(Common.isSymedexTime("12:00"));

		assertEquals("00:00", Common.getNavTimeBeforeTimeFlag("11:30"));
		assertEquals("13:00", Common.getNavTimeBeforeTimeFlag("13:30"));
		// An off-schedule time has no earlier time, so the lookup gives null.
		assertNull(Common.getNavTimeBeforeTimeFlag("12:00"));

		assertTrue(Common.isRepeatSymedexTime("11:30"));
		assertTrue(Common.isRepeatSymedexTime("15:30"));
		assertTrue(Common.isRepeatSymedexTime("00:00"));
		// 16:00 is not a repeat slot.
		assertFalse(Common.isRepeatSymedexTime("16:00"));
	}
}
