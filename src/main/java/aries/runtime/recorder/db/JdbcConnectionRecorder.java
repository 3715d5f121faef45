/*
 * Periodic recorder for JDBC connection counts, active only when no data-source JMX server is
 * configured, so it and the JMX polling task take turns by configuration. Each run sends per-group
 * snapshots as raw data and then a total/active record, with MongoDB counts folded into the
 * totals.
 */
package aries.runtime.recorder.db;

import aries.base.AgentSendPriority;
import aries.base.config.ConfigCache;
import aries.base.sql.ConnectionObjectTrace;
import aries.lang.record.JDBCConnectionRecord;
import aries.runtime.IPerformanceRecorder;
import aries.runtime.PerformanceData;
import aries.runtime.RawDataSender;
import aries.runtime.RecordSender;
import aries.runtime.StrictAssociateConfigValueValidation;
import aries.runtime.recorder.dump.MessageCodec;
import aries.runtime.stackrec.ServiceTag;
import aries.util.ImmutableByteArray;
import aries.util.StringUtils;

public class JdbcConnectionRecorder implements IPerformanceRecorder {

	public boolean prepare() {
		return true;
	}

	public void process(PerformanceData perf) {
		// Skipped when a JMX server type is configured or when the performance data carries oid
		// -1.
		if (StringUtils.isNone(StrictAssociateConfigValueValidation.getDatasourceJmxServer()) && perf.getData().getOid() != -1) {
			JDBCConnectionRecord record = new JDBCConnectionRecord(perf.getData().getOid(), ConnectionObjectTrace.getTotalCount(), ConnectionObjectTrace.getActiveCount());
			addMongoCounts(record);
			// Within each run, the per-group snapshot goes out before the total record.
			sendPoolStats();
			RecordSender.send(AgentSendPriority.ESSENTIAL_HIGH, record);
		}
	}

	private void sendPoolStats() {
		ServiceTag[] result = ConnectionTraceStats.snapshotConnections();
		ImmutableByteArray data = MessageCodec.encode(result);
		RawDataSender.send(AgentSendPriority.ESSENTIAL_HIGH, 13, data);
	}

	private void addMongoCounts(JDBCConnectionRecord record) {
		if (!ConfigCache.getBoolean("enable_mongodb_trace")) {
			return;
		}
		// Counts are added only when both enable_mongodb_trace and enable_mongodb_connection_trace
		// are on, since countMongoConnections returns null otherwise; e.g. JDBC 10 total and 3
		// active plus MongoDB {4, 1} gives 14 and 4.
		int[] result = ConnectionTraceStats.countMongoConnections(null);
		if (result == null || result.length != 2) {
			return;
		}
		record.setTotalCount(record.getTotalCount() + result[0]);
		record.setActiveCount(record.getActiveCount() + result[1]);
	}

	public int interval() {
		return 1;
	}
}
