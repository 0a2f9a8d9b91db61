/*
 * Oracle stand-in: not part of the product. H2 has no range partitions, so this Druid filter
 * turns Oracle's "ALTER TABLE t ADD PARTITION p VALUES LESS THAN (v)" and
 * "ALTER TABLE t DROP PARTITION p ..." into an insert and a delete on the stand-in's
 * USER_TAB_PARTITIONS table. Druid loads it through ServiceLoader (META-INF/services).
 */
package assessment.stubs;

import com.alibaba.druid.filter.AutoLoad;
import com.alibaba.druid.filter.FilterAdapter;
import com.alibaba.druid.filter.FilterChain;
import com.alibaba.druid.proxy.jdbc.StatementProxy;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@AutoLoad
public class PartitionFilter extends FilterAdapter {
    private static final Pattern ADD = Pattern.compile(
            "\\s*ALTER\\s+TABLE\\s+(\\S+)\\s+ADD\\s+PARTITION\\s+(\\S+)\\s+VALUES\\s+LESS\\s+THAN\\s*\\((.*)\\)\\s*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern DROP = Pattern.compile(
            "\\s*ALTER\\s+TABLE\\s+(\\S+)\\s+DROP\\s+PARTITION\\s+(\\S+).*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    @Override
    public boolean statement_execute(FilterChain chain, StatementProxy statement, String sql) throws SQLException {
        Matcher add = ADD.matcher(sql);
        if (add.matches()) {
            update(statement, "INSERT INTO USER_TAB_PARTITIONS (TABLE_NAME, PARTITION_NAME, HIGH_VALUE) VALUES (?, ?, ?)",
                    add.group(1), add.group(2), add.group(3));
            return false;
        }
        Matcher drop = DROP.matcher(sql);
        if (drop.matches()) {
            update(statement, "DELETE FROM USER_TAB_PARTITIONS WHERE TABLE_NAME = ? AND PARTITION_NAME = ?",
                    drop.group(1), drop.group(2));
            return false;
        }
        return super.statement_execute(chain, statement, sql);
    }

    /**
     * Runs the dictionary change on the statement's own connection; Oracle keeps unquoted names in
     * upper case.
     */
    private static void update(StatementProxy statement, String sql, String table, String partition, String... rest)
            throws SQLException {
        try (PreparedStatement ps = statement.getConnectionProxy().getRawObject().prepareStatement(sql)) {
            ps.setString(1, table.toUpperCase(Locale.ROOT));
            ps.setString(2, partition.toUpperCase(Locale.ROOT));
            if (rest.length > 0) {
                ps.setString(3, rest[0]);
            }
            ps.executeUpdate();
        }
    }
}
