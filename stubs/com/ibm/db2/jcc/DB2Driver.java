// Stand-in for the IBM DB2 JDBC driver (com.ibm.db2:jcc) and the DB2 server ExportacaoDb2 reads.
// It takes jdbc:db2: URLs and, without contacting the host they name, opens the H2 database given by
// the system property db2.stub.url (an H2 URL, default jdbc:h2:./target/db2-stub/NFE) in H2's DB2 mode,
// with the user and password the caller passes.
package com.ibm.db2.jcc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class DB2Driver implements Driver {

	static {
		try {
			DriverManager.registerDriver(new DB2Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		return org.h2.Driver.load().connect(System.getProperty("db2.stub.url", "jdbc:h2:./target/db2-stub/NFE") + ";MODE=DB2", info);
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:db2:");
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	/**
	 * Reports a fixed 1.0, not the real driver's version.
	 */
	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
