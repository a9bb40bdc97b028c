/*
 * Maps the ORMLite "roles" table. role_id is the primary key and role_name the label, and Field
 * exposes both column names as strings for queries. The registration screen lists the role names
 * and sends the matching role id.
 */
package com.sk.sms.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Table "roles": the role id is the id column, ROLE the role name.
 */
@DatabaseTable(tableName = "roles")
public class RolesDao extends BaseDaoEnabled<RolesDao, String> implements Serializable
{
    private static final long serialVersionUID = -1573120947745213698L;

    /**
     * As the id column, each role id is stored at most once; saving a second object with the same
     * id addresses the same row.
     */
    @DatabaseField(id = true, columnName = "role_id")
    private String roleId;

    @DatabaseField(canBeNull = true, columnName = "role_name")
    private String roleName;

    public String getRoleId()
    {
        return roleId;
    }

    public void setRoleId(String roleId)
    {
        this.roleId = roleId;
    }

    public String getRoleName()
    {
        return roleName;
    }

    public void setRoleName(String roleName)
    {
        this.roleName = roleName;
    }

    public enum Field
    {
        ID("role_id"),
        /**
         * Column name for the label that the registration spinner displays.
         */
        ROLE("role_name");

        private final String value;

        Field(String value)
        {
            this.value = value;
        }

        @Override
        public String toString()
        {
            return this.value;
        }
    }
}
