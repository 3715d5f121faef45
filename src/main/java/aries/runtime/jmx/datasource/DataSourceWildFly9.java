/*
 * Same HTTP monitor, except getMaxCount reports the pool's AvailableCount statistic instead of
 * max-pool-size, returning -1 when absent or null.
 */
package aries.runtime.jmx.datasource;

public class DataSourceWildFly9 extends DataSourceWildFly
{
    @Override
    public int getMaxCount(String name)
    {
        Object val = getDataSourceStatisticsAttribute(name, AVAILABLE_COUNT);
        int ret = -1;
        if (val != null && !NULL_STR.equals(val.toString()))
        {
            ret = Integer.parseInt(val.toString());
        }
        return ret;
    }
}
