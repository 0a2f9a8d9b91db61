package assessment.db;

/**
 * Reads rows with querySql from the dbName database; timeStampField is the column that the query
 * filters and orders on.
 */
public class Source {
	private String dbName;
	private String querySql;
	private String timeStampField;

	public Source(String dbName, String querySql, String timeStampField) {
		this.dbName = dbName;
		this.querySql = querySql;
		this.timeStampField = timeStampField;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getQuerySql() {
		return querySql;
	}

	public void setQuerySql(String querySql) {
		this.querySql = querySql;
	}

	public String getTimeStampField() {
		return timeStampField;
	}

	public void setTimeStampField(String timeStampField) {
		this.timeStampField = timeStampField;
	}
}
