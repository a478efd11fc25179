-- Stand-in for the host platform (kd.bos): the host's own facts that its services read, filled by the
-- same data file as the entities. Not the product's schema (that is src/main/resources/schema.sql).

-- The current request: one row, the signed-in user (a bos_user id) and the current org (a bos_org id).
-- RequestContext and UserServiceHelper read it.
CREATE TABLE standin_context (
    userid BIGINT,
    orgid BIGINT
);

-- The org functions of each org, e.g. '01' administration, '03' sales, '05' inventory.
-- OrgUnitServiceHelper.getBizOrgFilter(orgFunc) selects the orgs of a function.
CREATE TABLE standin_orgfunc (
    orgid BIGINT,
    orgfunc VARCHAR(10)
);

-- The orgs a user may use (PermissionServiceHelper.getUserHasPermOrgs).
CREATE TABLE perm_userorg (
    userid BIGINT,
    orgid BIGINT
);

-- Users who may use every org.
CREATE TABLE perm_userallorg (
    userid BIGINT
);

-- The permission items a user holds (queried as an entity by CashierHelper.checkCashierAuth).
CREATE TABLE perm_userpermitem (
    userid BIGINT,
    permitemid BIGINT
);
