-- Stand-in for the GP3WH Oracle server, not the real warehouse: its tables that AutoSymedex reads,
-- with only the columns the queries use, and P_DZ_AUTO_SYMEDEX_NEW, which here only records the
-- landing in T_FUND_SET_LOGS. Load it into H2 in Oracle mode after sql/symedex.sql.
create table NAV_EVENT (
	neve_fund_code varchar2(20),
	id_neve_nav_date date,
	neve_validity_status varchar2(1),
	neve_creation_date date
);

create table T_FUND_SET_LOGS (
	fnd_code varchar2(20),
	fdate varchar2(8),
	log_type varchar2(1),
	update_time date
);

create table T_FUND_SET_LOG_QD (
	fnd_code varchar2(20),
	fdate varchar2(8),
	update_time date
);

create alias P_DZ_AUTO_SYMEDEX_NEW as $$
void symedex(java.sql.Connection conn, String fundcode, String fdate, String flag) throws java.sql.SQLException {
	try (java.sql.PreparedStatement ps = conn.prepareStatement(
			"insert into T_FUND_SET_LOGS(fnd_code, fdate, log_type, update_time) values(?, ?, '1', sysdate)")) {
		ps.setString(1, fundcode);
		ps.setString(2, fdate);
		ps.executeUpdate();
	}
}
$$;
