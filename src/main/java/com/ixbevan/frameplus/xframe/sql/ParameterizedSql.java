/*
 * Holds one parse result: the SQL with #name# markers, the same SQL with ? in their place, and the
 * marker names in order. Instances are built only within the package, and the getters return the
 * stored references.
 */
package com.ixbevan.frameplus.xframe.sql;

import java.util.List;

public class ParameterizedSql
{
    private String m_paramsql = null;
    private String m_preparedsql = null;
    private List<String> m_parameters = null;

    ParameterizedSql(String paramsql, String preparedsql, List<String> parameters)
    {
        m_paramsql = paramsql;
        m_preparedsql = preparedsql;
        m_parameters = parameters;
    }

    public String getParamSql()
    {
        return m_paramsql;
    }

    public String getPreparedSql()
    {
        return m_preparedsql;
    }
    
    public List<String> getParameterList()
    {
        return m_parameters;
    }
}
