/*
 * Stand-in for the FramePlus framework (not the real product): only what this project calls.
 */
package com.tys.frameplus.eis.db;

import com.tys.frameplus.core.DataWindow;
import com.tys.frameplus.core.property.FramePlusProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * JNDI DataSource 의 연결 하나로 PreparedStatement 를 실행한다.
 * 파라미터는 0 부터 세며 reset 할 때까지 남는다. 조회 결과의 SQL NULL 은 "".
 */
public class SQLManager {

	private Connection conn = null;
	private final List<Object> params = new ArrayList<Object>();

	/**
	 * frameplus.properties 의 DefaultDataSource 로 연결한다.
	 */
	public void connect() throws SQLException {
		connect(FramePlusProperties.getInstance().getProperty("DefaultDataSource"));
	}

	public void connect(String jndiName) throws SQLException {
		try {
			conn = ((DataSource) new InitialContext().lookup(jndiName)).getConnection();
		} catch (NamingException e) {
			throw new SQLException("데이터소스를 찾을 수 없습니다: " + jndiName, e);
		}
	}

	public Connection getConnection() {
		return conn;
	}

	public void setParam(int index, String value) {
		param(index, value);
	}

	public void setParam(int index, int value) {
		param(index, value);
	}

	private void param(int index, Object value) {
		while (params.size() <= index) params.add(null);
		params.set(index, value);
	}

	public void reset() {
		params.clear();
	}

	public DataWindow query(String sql) throws SQLException {
		try (PreparedStatement pstmt = prepare(sql); ResultSet rs = pstmt.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			String[] columns = new String[meta.getColumnCount()];
			for (int i = 0; i < columns.length; i++) columns[i] = meta.getColumnLabel(i + 1);

			DataWindow dw = new DataWindow();
			dw.setColumnName(columns);
			while (rs.next()) {
				String[] row = new String[columns.length];
				for (int i = 0; i < row.length; i++) {
					String value = rs.getString(i + 1);
					row[i] = value == null ? "" : value;
				}
				dw.addRow(row);
			}
			return dw;
		}
	}

	public int update(String sql) throws SQLException {
		try (PreparedStatement pstmt = prepare(sql)) {
			return pstmt.executeUpdate();
		}
	}

	private PreparedStatement prepare(String sql) throws SQLException {
		if (conn == null) throw new SQLException("연결되지 않았습니다.");
		PreparedStatement pstmt = conn.prepareStatement(sql);
		for (int i = 0; i < params.size(); i++) {
			Object value = params.get(i);
			if (value instanceof Integer) {
				pstmt.setInt(i + 1, (Integer) value);
			} else {
				pstmt.setString(i + 1, (String) value);
			}
		}
		return pstmt;
	}

	public boolean getAutoCommit() {
		try {
			return conn == null || conn.getAutoCommit();
		} catch (SQLException e) {
			return true;
		}
	}

	public void commit() {
		try {
			if (conn != null) conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void close() {
		try {
			if (conn != null) conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		conn = null;
	}
}
