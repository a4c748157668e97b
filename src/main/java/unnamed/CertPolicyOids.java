/*
 * Builds a fixed tree of object identifiers under one root node while the interface is being
 * initialized, with OidNode.addChild registering each child. Interface fields initialize in
 * textual order. Each build method registers a run of children and returns the last one as its
 * field's value, so the field list also fixes the registration order. Several methods read fields
 * declared above them, so the fields cannot be rearranged freely.
 */
package unnamed;

public interface CertPolicyOids {
    public static final OidNode rootOid = new OidNode("1.2.156.10197.1");
    /**
     * Registers the 101.x to 104.x, 201 and 301 children under the root, and keeps only the node
     * for 301 in this field.
     */
    public static final OidNode policyOids = buildPolicyOids();
    /**
     * Must come after rootOid. It returns the node for 301.3, which the 1, 2 and 2.x children
     * below hang from.
     */
    public static final OidNode policyOidsBranch = buildPolicyOidsBranch();
    public static final OidNode oid301101 = rootOid.addChild("301.101");
    /**
     * Runs only after policyOidsBranch is set. Declared above it, buildOid2 would read a null
     * field and throw a NullPointerException during class initialization.
     */
    public static final OidNode extKeyOids = buildOid2();
    public static final OidNode oid2Two = policyOidsBranch.addChild("2.2");
    public static final OidNode oid2Three = policyOidsBranch.addChild("2.3");
    public static final OidNode oid2Four = policyOidsBranch.addChild("2.4");
    public static final OidNode oid2Five = policyOidsBranch.addChild("2.5");
    public static final OidNode oid2Six = policyOidsBranch.addChild("2.6");
    public static final OidNode oid2Seven = policyOidsBranch.addChild("2.7");
    public static final OidNode oid2Eight = policyOidsBranch.addChild("2.8");
    public static final OidNode oid2Nine = policyOidsBranch.addChild("2.9");
    public static final OidNode oid2Ten = policyOidsBranch.addChild("2.10");
    public static final OidNode oid2Eleven = policyOidsBranch.addChild("2.11");
    public static final OidNode serviceOids = buildServiceOids();
    /**
     * Reads serviceOids, which holds the 401 node, so buildServiceOids must already have run.
     */
    public static final OidNode oid2Base = serviceOids.addChild("2");
    public static final OidNode oid501 = rootOid.addChild("501");
    public static final OidNode statusOids = buildStatusOids();
    /**
     * Always true. The field only forces buildInitialized to run last, registering 504 through
     * 522.
     */
    public static final boolean initialized = buildInitialized();

    public static OidNode buildPolicyOids() {
        rootOid.addChild("101.1");
        rootOid.addChild("101.2");
        rootOid.addChild("101.3");
        rootOid.addChild("101.4");
        rootOid.addChild("102.1");
        rootOid.addChild("102.2");
        rootOid.addChild("102.3");
        rootOid.addChild("102.4");
        rootOid.addChild("102.5");
        rootOid.addChild("102.6");
        rootOid.addChild("103.1");
        rootOid.addChild("103.2");
        rootOid.addChild("103.3");
        rootOid.addChild("103.4");
        rootOid.addChild("103.5");
        rootOid.addChild("103.6");
        rootOid.addChild("104.1");
        rootOid.addChild("104.2");
        rootOid.addChild("104.3");
        rootOid.addChild("104.4");
        rootOid.addChild("104.5");
        rootOid.addChild("104.6");
        rootOid.addChild("104.7");
        rootOid.addChild("104.8");
        rootOid.addChild("104.9");
        rootOid.addChild("104.10");
        rootOid.addChild("104.11");
        rootOid.addChild("104.12");
        rootOid.addChild("104.100");
        rootOid.addChild("201");
        return rootOid.addChild("301");
    }

    public static OidNode buildPolicyOidsBranch() {
        rootOid.addChild("301.1");
        rootOid.addChild("301.2");
        return rootOid.addChild("301.3");
    }

    public static OidNode buildOid2() {
        policyOidsBranch.addChild("1");
        policyOidsBranch.addChild("2");
        return policyOidsBranch.addChild("2.1");
    }

    public static OidNode buildServiceOids() {
        rootOid.addChild("302");
        rootOid.addChild("302.1");
        rootOid.addChild("302.2");
        rootOid.addChild("302.3");
        return rootOid.addChild("401");
    }

    public static OidNode buildStatusOids() {
        rootOid.addChild("502");
        return rootOid.addChild("503");
    }

    public static boolean buildInitialized() {
        rootOid.addChild("504");
        rootOid.addChild("505");
        rootOid.addChild("506");
        rootOid.addChild("507");
        rootOid.addChild("520");
        rootOid.addChild("521");
        rootOid.addChild("522");
        return true;
    }
}
