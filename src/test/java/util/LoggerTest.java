package util;

import org.junit.jupiter.api.Test;

class LoggerTest {

	/** A log file that can't be created (here its folder is missing) leaves a console-only logger. */
	@Test
	void unopenedLogFile() {
		// The test passes as long as no call throws.
		Logger loger = Logger.getLogger("absent/worker");
		loger.info("still logged");
		loger.error("still logged");
		loger.close();
	}
}
