package symedex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import util.DBConnection_gp3;

/**
 * Queuing a schedule slot on the H2 stand-in that surefire's gp3.url names.
 */
class AutoSymedexTest {

	static Connection con;
	/** Yesterday as 'yyyymmdd', the NAV date of every event here. */
	static String nav;

	/** Loads the program's schema and the stand-in into the database that gp3.url names. */
	static Connection loadGp3() throws SQLException {
		Connection con = DBConnection_gp3.connectDB();
		exec(con, "runscript from 'sql/symedex.sql'");
		exec(con, "runscript from 'stubs/gp3.sql'");
		return con;
	}

	static void exec(Connection con, String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			// JDBC parameter indexes start at 1, hence i + 1.
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			ps.execute();
		}
	}

	static List<String> rows(Connection con, String sql, Object... args) throws SQLException {
		List<String> rows = new ArrayList<String>();
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) rows.add(rs.getString(1));
			}
		}
		return rows;
	}

	@BeforeAll
	static void setUp() throws SQLException {
		con = loadGp3();
		// The date comes from the database clock, the same clock the inserts use, so the expected
		// rows match even when the JVM clock differs.
		nav = rows(con, "select to_char(sysdate-1,'yyyymmdd') from dual").get(0);
	}

	@BeforeEach
	void clear() throws SQLException {
		// The connection is shared by every test, so each one starts from empty tables and sees
		// only its own rows.
		exec(con, "delete from NAV_EVENT");
		exec(con, "delete from T_FUND_SET_LOGS");
		exec(con, "delete from t_symedex_fundcode");
	}

	/** An event for yesterday's NAV, created at the given days from today's midnight. */
	private void event(String fund, String validity, double created) throws SQLException {
		// The creation time is a fraction of a day, so 10.0 / 24 is 10:00 today and -0.5 is 12:00
		// yesterday.
		exec(con, "insert into NAV_EVENT values(?, trunc(sysdate)-1, ?, trunc(sysdate)+cast(? as number))", fund, validity, created);
	}

	/** A landing log of yesterday's NAV, written at the given days from today's midnight. */
	private void log(String fund, String logType, double updated) throws SQLException {
		// Unlike NAV_EVENT, whose date is a date, fdate here is a 'yyyymmdd' string.
		exec(con, "insert into T_FUND_SET_LOGS values(?, to_char(sysdate-1,'yyyymmdd'), ?, trunc(sysdate)+cast(? as number))", fund, logType, updated);
	}

	private List<String> queued() throws SQLException {
		return rows(con, "select fundcode||' '||fdate||' '||timeflag||' '||luodiflag||' '||status||' '||des from t_symedex_fundcode order by fundcode");
	}

	@Test
	void slot1130QueuesItsWindowAndRequeuesTheMorningLogs() throws SQLException {
		event("000001", "Y", 10.0 / 24);
		event("H00100", "R", 10.0 / 24);
		// Created at 11:45, after the 11:30 slot, so it is left out of the expected rows.
		event("000002", "Y", 11.75 / 24);
		event("H00101", "Y", 10.0 / 24);
		event("000003", "N", 10.0 / 24);
		event("000004", "Y", 10.0 / 24);
		log("000004", "1", 10.5 / 24);
		log("000005", "3", 10.5 / 24);

		new AutoSymedex().PrepareFundCodeByTime("11:30");
		List<String> expected = List.of(
				"000001 " + nav + " manual 0 0 11:30",
				"000004 " + nav + " manual 1 0 11:30",
				"H00100 " + nav + " manual 0 0 11:30");
		assertEquals(expected, queued());

		// 12:00 is not on the schedule, so 000002's event, created at 11:45, stays unqueued.
		new AutoSymedex().PrepareFundCodeByTime("12:00");
		assertEquals(expected, queued());
	}

	@Test
	void midnightQueuesYesterdaysEventsAndRequeuesTheirLogs() throws SQLException {
		event("000006", "Y", -0.5);
		// Created at 12:00 two days ago, so it is not expected in the queue.
		event("000008", "Y", -1.5);
		// This fund has only a log, yet it is still expected in the queue, with luodiflag 2.
		log("000007", "1", -0.5);

		new AutoSymedex().PrepareFundCodeByTime("00:00");
		assertEquals(List.of(
				"000006 " + nav + " manual 0 0 00:00",
				"000007 " + nav + " manual 2 0 00:00"), queued());
	}
}
