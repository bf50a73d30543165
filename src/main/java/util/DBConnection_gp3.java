/*
 * Opens an Oracle JDBC connection whose URL, user and password come from the gp3.* system
 * properties, falling back to built-in defaults.
 */
package util;

import java.sql.Connection;
import java.sql.DriverManager;

public class DBConnection_gp3 {
	static final String sDBDriver = "oracle.jdbc.driver.OracleDriver"; // 定义驱动程序
	static final String sConnStr = System.getProperty("gp3.url", "jdbc:oracle:thin:@203.0.113.10:1521:GP3WH"); // 定义连接字符串

	static final String username = System.getProperty("gp3.user", "db_user");
	static final String password = System.getProperty("gp3.password", "CHANGE_ME");

	public static Connection connectDB() {
		Connection conn = null;
		try {
			Class.forName(sDBDriver);
			conn = DriverManager.getConnection(sConnStr, username, password);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		// Failures are only printed, so callers receive null and must check for it.
		if (conn == null) {
			System.out.println("It's a null pointer");
		}
		return conn;
	}
}
