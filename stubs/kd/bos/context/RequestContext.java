// Stand-in for the host platform's API (kd.bos): not the platform itself, only what the reports call.
package kd.bos.context;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.StandInDatabase;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The current request: the signed-in user and the current org. The stand-in reads them, on every
 * get(), from its table standin_context (one row: userid, orgid; kd/bos/db/standin.sql), which the
 * data file given to StandInDatabase.reset fills, e.g.
 * {@code INSERT INTO standin_context (userid, orgid) VALUES (1001, 2001);}, or which
 * {@link #set(long, long)} replaces. Without a row both are 0.
 */
public class RequestContext {

    private final long userId;
    private final long orgId;

    private RequestContext(long userId, long orgId) {
        this.userId = userId;
        this.orgId = orgId;
    }

    public static RequestContext get() {
        DynamicObject row = QueryServiceHelper.queryOne("standin_context", "userid, orgid", null);
        return row == null ? new RequestContext(0L, 0L) : new RequestContext(row.getLong("userid"), row.getLong("orgid"));
    }

    /** Makes userId and orgId the current user and org: replaces the row of standin_context. */
    public static void set(long userId, long orgId) {
        try (Statement delete = StandInDatabase.getConnection().createStatement();
                PreparedStatement insert = StandInDatabase.getConnection()
                        .prepareStatement("INSERT INTO standin_context (userid, orgid) VALUES (?, ?)")) {
            delete.execute("DELETE FROM standin_context");
            insert.setLong(1, userId);
            insert.setLong(2, orgId);
            insert.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public long getOrgId() {
        return orgId;
    }

    public long getUserId() {
        return userId;
    }

    public long getCurrUserId() {
        return userId;
    }
}
