/*
 * Drives the database analyzer over one execution path of statement-call proxies and checks the
 * connection pool records it builds and the statement records inside them. Each node is paired
 * with its own data provider, because the SQL attachment comes from the provider's
 * readNodeAttachments, not from the node. run feeds the pairs between the start and end callbacks
 * for the root path. statements flattens all pools' statement records into one list sorted by SQL,
 * then by summed execution time.
 */
package com.dynatrace.diagnostics.core.analytics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SQLNodeAttachment;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Runs the offline database analyzer over a PurePath built here: a root path of one agent whose
 * JDBC nodes carry SQL attachments.
 */
class JdbcAnalyzerTest {

	/**
	 * Every node is a method of this one class, so only the method name tells a preparation from
	 * an execution or from neither.
	 */
	private static final MetaClass STATEMENT = new MetaClass("java.sql.PreparedStatement", null, (byte) 0);
	private static final String ORDERS = "select * from orders where id = ?";

	private final RootExecPathInterface root = proxy(RootExecPathInterface.class, Map.of());
	private final ServerAgentRecord agent = new ServerAgentRecord(null, 1, "shop-agent", "localhost", 4711, 1, 0L, 0L, 0L, 1.0, null);
	private final ExecPathInterface path = proxy(ExecPathInterface.class, Map.of("getTagAgent", agent, "getRootPath", root));

	@Test
	void groupsExecutionsAndPreparationsByStatement() throws Exception {
		// The third SQL differs from ORDERS only in spacing and a line break, yet it is expected
		// in the ORDERS record. That record sums to 10 + 30 = 40 over a count of 2 and counts
		// prepareStatement once as a preparation. close adds nothing, leaving the delete record at
		// one execution of 5.
		JdbcAnalyzer analyzer = run(new DatabaseAnalyzerParameters(DatabaseAnalyzerParameters.GroupingType.sqlstatement),
				sql("prepareStatement", ORDERS, 2.0),
				sql("executeQuery", ORDERS, 10.0),
				sql("executeQuery", "select *  from orders\n where id = ?", 30.0),
				sql("executeUpdate", "delete from carts", 5.0),
				sql("close", "delete from carts", 1.0));

		// "delete from carts" sorts before "select ...", so the deletes record is index 0.
		List<DatabaseRecord> statements = statements(analyzer.getRecords());
		assertEquals(2, statements.size());
		DatabaseRecord deletes = statements.get(0);
		DatabaseRecord orders = statements.get(1);
		// The stored SQL is expected to read exactly as ORDERS, not as the spaced-out variant.
		assertEquals(ORDERS, orders.getSql());
		assertEquals(2, orders.getExecCounter().getCount());
		assertEquals(40.0, orders.getExecCounter().getSum(), 1e-9);
		assertEquals(1, orders.getPrepareCounter().getCount());
		// a method that neither prepares nor executes is not counted
		assertEquals(1, deletes.getExecCounter().getCount());
		assertEquals(5.0, deletes.getExecCounter().getSum(), 1e-9);

		// The first pool is expected to hold both statements: its execution sum is 40 + 5 = 45,
		// with neither the 2 of the preparation nor the 1 of close in it.
		ConnectionPoolRecord pool = analyzer.getRecords().iterator().next();
		assertEquals(45.0, pool.getExecCounter().getSum(), 1e-9);
		assertEquals(45.0, pool.getAgentRecords().get(agent.getInstanceNameNoPid()).getExecCounter().getSum(), 1e-9);
	}

	@Test
	void bindValueGroupingSplitsAStatementByItsValues() throws Exception {
		// Bind value "1" twice and "2" once split the one SQL into two records, with count 2 (from
		// 10 + 20) and count 1 (from 30).
		JdbcAnalyzer analyzer = run(new DatabaseAnalyzerParameters(DatabaseAnalyzerParameters.GroupingType.sqlstatementBindvalues),
				sql("executeQuery", ORDERS, 10.0, "1"),
				sql("executeQuery", ORDERS, 20.0, "1"),
				sql("executeQuery", ORDERS, 30.0, "2"));

		List<DatabaseRecord> statements = statements(analyzer.getRecords());
		assertEquals(2, statements.size());
		assertEquals(2, statements.get(0).getExecCounter().getCount());
		assertEquals("1", statements.get(0).getBindValues()[0]);
		assertEquals(1, statements.get(1).getExecCounter().getCount());
		assertEquals("2", statements.get(1).getBindValues()[0]);
	}

	@Test
	void analyzesWithoutParameters() throws Exception {
		// A null parameters object is accepted and still yields a statement record for the one
		// execution.
		JdbcAnalyzer analyzer = run(null, sql("executeQuery", ORDERS, 10.0));

		List<DatabaseRecord> statements = statements(analyzer.getRecords());
		assertEquals(1, statements.size());
		assertEquals(10.0, statements.get(0).getExecCounter().getSum(), 1e-9);
	}

	@Test
	void poolsWithDifferentNamedFieldsCompareBothWays() {
		ConnectionPoolRecord byName = new ConnectionPoolRecord();
		byName.setDbName("orders");
		ConnectionPoolRecord byHost = new ConnectionPoolRecord();
		byHost.setDbHost("db1");

		// The Comparable contract needs opposite signs in the two directions. One pool has only a
		// database name and the other only a host, so each named field is missing on one side.
		assertEquals(-Integer.signum(byHost.compareTo(byName)), Integer.signum(byName.compareTo(byHost)));
	}

	private JdbcAnalyzer run(DatabaseAnalyzerParameters parameters, Node... nodes) throws Exception {
		JdbcAnalyzer analyzer = new JdbcAnalyzer(parameters);
		analyzer.callAnalyzeExecPathStart(root, null);
		for (Node node : nodes) {
			analyzer.callAnalyzeExecPathNode(node.node, node.data);
		}
		analyzer.callAnalyzeExecPathEnd(root, null, null);
		return analyzer;
	}

	private static List<DatabaseRecord> statements(Collection<ConnectionPoolRecord> pools) {
		List<DatabaseRecord> records = new ArrayList<DatabaseRecord>();
		for (ConnectionPoolRecord pool : pools) {
			records.addAll(pool.getDatabaseRecords().values());
		}
		records.sort(Comparator.comparing(DatabaseRecord::getSql).thenComparing(r -> r.getExecCounter().getSum()));
		return records;
	}

	private static final class Node {
		final ExecPathNodeInterface node;
		final SessionBasedNodeDataProvider data;

		Node(ExecPathNodeInterface node, SessionBasedNodeDataProvider data) {
			this.node = node;
			this.data = data;
		}
	}

	/**
	 * Builds one statement call: the SQL attachment, bind values keyed "1", "2" and so on by
	 * position, a STATEMENT method of the given name, and the given time.
	 */
	private Node sql(String method, String sql, double time, String... bindValues) {
		SQLNodeAttachment attachment = new SQLNodeAttachment();
		attachment.setSql(sql);
		// With no bind values, setBindParams is not called at all.
		if (bindValues.length > 0) {
			String[] keys = new String[bindValues.length];
			for (int i = 0; i < keys.length; i++) {
				keys[i] = String.valueOf(i + 1);
			}
			attachment.setBindParams(keys, bindValues);
		}
		MetaMethod metaMethod = new MetaMethod(STATEMENT, method, 1, 0);
		ExecPathNodeInterface node = proxy(ExecPathNodeInterface.class,
				Map.of("getExecPath", path, "getMetaMethod", metaMethod, "getTotalTimeWithoutSuspension", time, "getTotalTime", time));
		List<NodeAttachment> attachments = List.of(attachment);
		// The provider hands back this one-element list from readNodeAttachments whatever
		// arguments it gets, since answers go by method name.
		return new Node(node, proxy(SessionBasedNodeDataProvider.class, Map.of("readNodeAttachments", attachments)));
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(JdbcAnalyzerTest.class.getClassLoader(), new Class<?>[] { type },
				(p, method, args) -> answers.containsKey(method.getName()) ? answers.get(method.getName()) : defaultValue(method.getReturnType()));
	}

	private static Object defaultValue(Class<?> type) {
		if (type == boolean.class) return Boolean.FALSE;
		if (type == long.class) return 0L;
		if (type == int.class) return 0;
		if (type == double.class) return 0.0;
		if (type == float.class) return 0f;
		if (type == short.class) return (short) 0;
		if (type == byte.class) return (byte) 0;
		if (type == char.class) return (char) 0;
		return null;
	}
}
