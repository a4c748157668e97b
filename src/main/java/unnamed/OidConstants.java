package unnamed;

public interface OidConstants
{
	/**
	 * Interface fields initialize in declaration order, so rootOid must stay first; every constant
	 * below is built from it with q.
	 */
	qo2 rootOid = new qo2("1.2.804.2.1.1.1");

	qo2 oid1311 = rootOid.q("1.3.1.1");
	qo2 oid131111 = rootOid.q("1.3.1.1.1.1");

	qo2 oid1221 = rootOid.q("1.2.2.1");
	qo2 oid1222 = rootOid.q("1.2.2.2");
	qo2 oid1223 = rootOid.q("1.2.2.3");
	qo2 oid1224 = rootOid.q("1.2.2.4");
	qo2 oid1225 = rootOid.q("1.2.2.5");
	qo2 oid1226 = rootOid.q("1.2.2.6");

	qo2 oid11311 = rootOid.q("1.1.3.1.1");
	qo2 oid11312 = rootOid.q("1.1.3.1.2");
	qo2 oid11313 = rootOid.q("1.1.3.1.3");

	qo2 oid11321 = rootOid.q("1.1.3.2.1");
	qo2 oid11322 = rootOid.q("1.1.3.2.2");
	qo2 oid11323 = rootOid.q("1.1.3.2.3");

	qo2 oid11331 = rootOid.q("1.1.3.3.1");
	qo2 oid11332 = rootOid.q("1.1.3.3.2");
	qo2 oid11333 = rootOid.q("1.1.3.3.3");

	/**
	 * From here on, names do not follow the branch: oid11361 holds 1.1.3.5.1, oid11371 holds
	 * 1.1.3.6.1, and oid113101 holds 1.1.3.8.1.
	 */
	qo2 oid11361 = initOid11361();

	// the 1.1.3.4 branches are derived but not kept
	static qo2 initOid11361()
	{
		rootOid.q("1.1.3.4.1");
		rootOid.q("1.1.3.4.2");
		rootOid.q("1.1.3.4.3");
		return rootOid.q("1.1.3.5.1");
	}

	qo2 oid11362 = rootOid.q("1.1.3.5.2");
	qo2 oid11363 = rootOid.q("1.1.3.5.3");

	qo2 oid11371 = rootOid.q("1.1.3.6.1");
	qo2 oid11372 = rootOid.q("1.1.3.6.2");
	qo2 oid11373 = rootOid.q("1.1.3.6.3");

	qo2 oid11381 = rootOid.q("1.1.3.7.1");
	qo2 oid11382 = rootOid.q("1.1.3.7.2");
	qo2 oid11383 = rootOid.q("1.1.3.7.3");

	qo2 oid113101 = rootOid.q("1.1.3.8.1");
	qo2 oid113102 = rootOid.q("1.1.3.8.2");
	qo2 oid113103 = rootOid.q("1.1.3.8.3");

	/**
	 * The calls inside this initializer run during interface initialization, at this point in
	 * field order.
	 */
	qo2 oid113_10_1 = initOid113_10_1();

	// the 1.1.3.9 branches are derived but not kept
	static qo2 initOid113_10_1()
	{
		rootOid.q("1.1.3.9.1");
		rootOid.q("1.1.3.9.2");
		rootOid.q("1.1.3.9.3");
		return rootOid.q("1.1.3.10.1");
	}

	qo2 oid113_10_2 = rootOid.q("1.1.3.10.2");
	qo2 oid113_10_3 = rootOid.q("1.1.3.10.3");
}
