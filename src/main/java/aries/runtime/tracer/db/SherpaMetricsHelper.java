/*
 * Tags a JDBC connection with end-to-end metrics built from the current transaction, calling
 * getServerSessionInfo, setEndToEndMetrics and getEndToEndMetrics on the connection through
 * reflection. It then stores the sequence number and the server instance name on the active
 * object, or resets them to -1 and empty if any step throws.
 */
package aries.runtime.tracer.db;

import aries.Product;
import aries.base.log.Logger;
import aries.runtime.tracer.ActiveObject;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;

public class SherpaMetricsHelper {
    private static final String INSTANCE_NAME_KEY = "INSTANCE_NAME";

    public void fillSherpaMetrics(Object stmt, ActiveObject so, boolean oracle) {
        try {
            Method getsessinfo = ((Statement)stmt).getConnection().getClass().getMethod("getServerSessionInfo");
            getsessinfo.setAccessible(true);

            Method setendtoendata = ((Statement)stmt).getConnection().getClass().getMethod("setEndToEndMetrics", String[].class, short.class);
            setendtoendata.setAccessible(true);

            Method getendto = ((Statement)stmt).getConnection().getClass().getMethod("getEndToEndMetrics");
            getendto.setAccessible(true);

            StringBuilder sb = new StringBuilder();

            // The id joins hex fields in order: the current time in seconds, txid as 16 digits,
            // sqlCount as 8, and four IPv4 bytes as 2 digits each, followed by the service name.
            // For example, txid 255 gives 00000000000000ff and sqlCount 3 gives 00000003.
            int millisec = (int)(System.currentTimeMillis() / 1000L);
            String str = Integer.toHexString(millisec);
            sb.append(str);

            str = String.format("%016x", so.txid);
            sb.append( str );

            str = String.format("%08x", so.sqlCount);
            sb.append( str );

            if(so.ipaddr != null && so.ipaddr.length == 4) {
                for (int i = 0; i < so.ipaddr.length; i++) {
                    byte b = so.ipaddr[i];
                    str = String.format("%02x", b);
                    sb.append( str );
                }
            }

            // Only the part after the last slash is kept, and it is cut to 24 characters when it
            // is 25 or longer; for example, /api/orders adds orders.
            String sn = so.serviceName;
            if(sn != null) {
                int findx = sn.lastIndexOf("/");
                if(findx > -1) sn = sn.substring(findx + 1);
                if(sn.length() < 25) {
                    sb.append(sn);
                } else {
                    sb.append(sn.substring(0, 24));
                }
            }

            Connection con = ((Statement)stmt).getConnection();
            String[] per = buildSherpaMetricsArray(con, getendto, sb.toString(), oracle);
            setendtoendata.invoke(con, per, (short)so.sqlCount);
            so.runningSherpaOracleSequence = so.sqlCount;
            Properties p = (Properties)getsessinfo.invoke(con);
            so.runningSherpaOracleInstanceName = p.getProperty(INSTANCE_NAME_KEY);
        } catch (Exception ex) {
            Logger.info("B010", ex);
            so.runningSherpaOracleSequence = -1;
            so.runningSherpaOracleInstanceName = "";
        }
    }

    /**
     * A four-element array returned by the connection is reused with slot 1 set to the id;
     * otherwise a new array is built. When oracle is true, slot 3 gets Product.NAME if it is null.
     */
    private String[] buildSherpaMetricsArray(Connection con, Method getendto, String unique, boolean oracle) throws Exception {
        String[] per = null;
        Object o = getendto.invoke(con);
        if(o instanceof String[]) per = (String[])o;
        if(per != null && per.length == 4) {
            per[1] = unique;
            if(oracle){
                per[3] = per[3] == null ? Product.NAME : per[3];
            }

            return per;
        }

        if(oracle){
            return new String[]{null, unique, null, Product.NAME};
        }else{
            return new String[]{null, unique, null, null};
        }
    }
}
