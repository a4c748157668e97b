/*
 * Interface constants holding ASN.1 object identifiers, all under one root arc. Each is built with
 * branch, which appends the given dotted arcs to the root. Two constants come from static helper
 * methods instead of a direct branch call. Each helper makes extra branch calls and returns only
 * its final identifier.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface OidConstants
{
	/**
	 * Interface fields initialize in declaration order, so rootOid must stay first; every constant
	 * below is built from it with branch.
	 */
	ASN1ObjectIdentifier rootOid = new ASN1ObjectIdentifier("1.2.804.2.1.1.1");

	/**
	 * The arcs are appended to the root, so this value is 1.2.804.2.1.1.1.1.3.1.1.
	 */
	ASN1ObjectIdentifier oid1311 = rootOid.branch("1.3.1.1");
	ASN1ObjectIdentifier oid131111 = rootOid.branch("1.3.1.1.1.1");

	ASN1ObjectIdentifier oid1221 = rootOid.branch("1.2.2.1");
	ASN1ObjectIdentifier oid1222 = rootOid.branch("1.2.2.2");
	ASN1ObjectIdentifier oid1223 = rootOid.branch("1.2.2.3");
	ASN1ObjectIdentifier oid1224 = rootOid.branch("1.2.2.4");
	ASN1ObjectIdentifier oid1225 = rootOid.branch("1.2.2.5");
	ASN1ObjectIdentifier oid1226 = rootOid.branch("1.2.2.6");

	ASN1ObjectIdentifier oid11311 = rootOid.branch("1.1.3.1.1");
	ASN1ObjectIdentifier oid11312 = rootOid.branch("1.1.3.1.2");
	ASN1ObjectIdentifier oid11313 = rootOid.branch("1.1.3.1.3");

	ASN1ObjectIdentifier oid11321 = rootOid.branch("1.1.3.2.1");
	ASN1ObjectIdentifier oid11322 = rootOid.branch("1.1.3.2.2");
	ASN1ObjectIdentifier oid11323 = rootOid.branch("1.1.3.2.3");

	ASN1ObjectIdentifier oid11331 = rootOid.branch("1.1.3.3.1");
	ASN1ObjectIdentifier oid11332 = rootOid.branch("1.1.3.3.2");
	ASN1ObjectIdentifier oid11333 = rootOid.branch("1.1.3.3.3");

	/**
	 * Like every constant here, this runs its initializer only after rootOid, so the helper can
	 * call branch on it.
	 */
	ASN1ObjectIdentifier oid11361 = initOid11361();

	// the 1.1.3.4 branches are derived but not kept
	static ASN1ObjectIdentifier initOid11361()
	{
		rootOid.branch("1.1.3.4.1");
		rootOid.branch("1.1.3.4.2");
		rootOid.branch("1.1.3.4.3");
		// The returned value is stored in oid11361, so that field's arcs are 1.1.3.5.1 below the
		// root. The same file gives oid11362 and oid11363 1.1.3.5.2 and 1.1.3.5.3.
		return rootOid.branch("1.1.3.5.1");
	}

	ASN1ObjectIdentifier oid11362 = rootOid.branch("1.1.3.5.2");
	ASN1ObjectIdentifier oid11363 = rootOid.branch("1.1.3.5.3");

	ASN1ObjectIdentifier oid11371 = rootOid.branch("1.1.3.6.1");
	ASN1ObjectIdentifier oid11372 = rootOid.branch("1.1.3.6.2");
	ASN1ObjectIdentifier oid11373 = rootOid.branch("1.1.3.6.3");

	ASN1ObjectIdentifier oid11381 = rootOid.branch("1.1.3.7.1");
	ASN1ObjectIdentifier oid11382 = rootOid.branch("1.1.3.7.2");
	ASN1ObjectIdentifier oid11383 = rootOid.branch("1.1.3.7.3");

	/**
	 * These three take arcs 1.1.3.8.1 to 1.1.3.8.3 below the root.
	 */
	ASN1ObjectIdentifier oid113101 = rootOid.branch("1.1.3.8.1");
	ASN1ObjectIdentifier oid113102 = rootOid.branch("1.1.3.8.2");
	ASN1ObjectIdentifier oid113103 = rootOid.branch("1.1.3.8.3");

	ASN1ObjectIdentifier oid113_10_1 = initOid113_10_1();

	// the 1.1.3.9 branches are derived but not kept
	static ASN1ObjectIdentifier initOid113_10_1()
	{
		rootOid.branch("1.1.3.9.1");
		rootOid.branch("1.1.3.9.2");
		rootOid.branch("1.1.3.9.3");
		// The result is stored in oid113_10_1, giving arcs 1.1.3.10.1 below the root; the two
		// fields after it continue with .2 and .3.
		return rootOid.branch("1.1.3.10.1");
	}

	ASN1ObjectIdentifier oid113_10_2 = rootOid.branch("1.1.3.10.2");
	ASN1ObjectIdentifier oid113_10_3 = rootOid.branch("1.1.3.10.3");
}
