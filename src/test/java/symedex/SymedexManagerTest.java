package symedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static symedex.AutoSymedexTest.exec;
import static symedex.AutoSymedexTest.rows;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Landing runs on the H2 stand-in. The manual run keeps polling for 'manual' rows until the end of
 * the JVM, so the timed run's rows use their own timeflag and funds; the manual test goes first,
 * before the timed one drops the procedure.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SymedexManagerTest {

	static Connection con;

	@BeforeAll
	static void setUp() throws SQLException {
		con = AutoSymedexTest.loadGp3();
		// The thread counts must be in place before any run starts.
		exec(con, "insert into t_symedex_param(pname, pvalue) values('auto_symedex_threads', '2')");
		exec(con, "insert into t_symedex_param(pname, pvalue) values('manual_symedex_threads', '1')");
	}

	private void queue(int id, String fund, String timeFlag, String luodiflag) throws SQLException {
		// Every row starts at status '2', for the fixed date 20261211.
		exec(con, "insert into t_symedex_fundcode values(?, ?, '20261211', ?, ?, '2', null, 0, sysdate, ?)",
				id, fund, timeFlag, luodiflag, "11:30");
	}

	/** The row's status once a worker has finished with it, waiting at most 30 s. */
	private String landed(int id) throws Exception {
		String status = null;
		// 300 polls of 100 ms give the 30 s limit.
		for (int i = 0; i < 300; i++) {
			status = rows(con, "select status from t_symedex_fundcode where id=?", id).get(0);
			// 3 is landed, 4 is a failed landing and 5 is a skipped repeat, as the tests below
			// expect.
			if (Integer.parseInt(status) >= 3) break;
			Thread.sleep(100);
		}
		return status;
	}

	private List<String> logs(String fund) throws SQLException {
		return rows(con, "select fdate||' '||log_type from T_FUND_SET_LOGS where fnd_code=?", fund);
	}

	/** Runs as SymedexManager.main does, and waits for the manager, loader and workers to end. */
	private void runTimed(String timeFlag) throws InterruptedException {
		// The manual run's threads are already in this snapshot and never end, so only this run's
		// threads are joined.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		new Thread(new SymedexManager(timeFlag)).start();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (before.contains(thread)) continue;
			thread.join(60000);
			assertFalse(thread.isAlive(), "the timed run ends when its queue is empty");
		}
	}

	@Test
	@Order(1)
	void manualRunLandsQueuedRows() throws Exception {
		// The stop time is set 12 hours ahead so the manual run keeps polling for the whole test.
		String farFromNow = LocalTime.now().plusHours(12).format(DateTimeFormatter.ofPattern("HH:mm"));
		exec(con, "insert into t_symedex_param(pname, pvalue) values('manual_symedex_stoptime', ?)", farFromNow);
		queue(1, "300001", "manual", "0");

		// main returns before the rows land, so landed() polls for the result.
		AutoSymedex.main(new String[] { "manual" });
		assertEquals("3", landed(1));
		assertEquals(List.of("20261211 1"), logs("300001"));
	}

	@Test
	@Order(2)
	void timedRunLandsSkipsRepeatsAndMarksFailures() throws Exception {
		exec(con, "insert into t_symedex_param(pname, pvalue) values('1130_repeat_symedex_flag', '0')");
		queue(11, "200001", "11:30", "0");
		// With the repeat flag at '0', this luodiflag '1' row is expected to end at status 5 with
		// no log.
		queue(12, "200002", "11:30", "1");
		runTimed("11:30");
		assertEquals("3", landed(11));
		assertEquals("5", landed(12));
		assertEquals(List.of("20261211 1"), logs("200001"));
		assertEquals(List.of(), logs("200002"));

		// A second run in the same JVM starts workers with the same names as the first.
		exec(con, "drop alias P_DZ_AUTO_SYMEDEX_NEW");
		// A new id and fund keep the first run's rows and logs out of these checks.
		queue(13, "200003", "11:30", "0");
		runTimed("11:30");
		assertEquals("4", landed(13));
	}
}
