/*
 * Rows of cells under a fixed header of column names, plus named properties. A cell left unset is
 * null. Encoded as the header (4-byte count, then each name as a 2-byte length string), the
 * properties (4-byte count, then name and value), then the rows (4-byte count, then each row's
 * cells in header order); every value carries its own tag, 0 for null.
 */
package aries.lang;

import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class TABLE extends TYPE {

	private String[] head;
	private final LinkedHashMap<String, TYPE> properties = new LinkedHashMap<String, TYPE>();
	private final ArrayList<TYPE[]> rows = new ArrayList<TYPE[]>();

	TABLE() {
		this.head = new String[0];
	}

	public TABLE(String[] names) {
		this.head = names;
	}

	/** Adds an empty row and returns its index. */
	public int addRow() {
		rows.add(new TYPE[head.length]);
		return rows.size() - 1;
	}

	public void set(int row, int col, TYPE value) {
		rows.get(row)[col] = value;
	}

	public TYPE get(int row, int col) {
		return rows.get(row)[col];
	}

	public void putProperty(String name, TYPE value) {
		properties.put(name, value);
	}

	/** The number of rows. */
	public int size() {
		return rows.size();
	}

	public String getHeadString() {
		return join(head);
	}

	public String getRowString(int row) {
		return join(rows.get(row));
	}

	private static String join(Object[] values) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}

	public byte getType() {
		return TypeUtil.TABLE;
	}

	void write(OutputStream out) throws IOException {
		TcpUtil.setint(out, head.length);
		for (int i = 0; i < head.length; i++) {
			TcpUtil.setstring(out, head[i]);
		}
		TcpUtil.setint(out, properties.size());
		for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			TcpUtil.setstring(out, (String) e.getKey());
			TypeUtil.write(out, (TYPE) e.getValue());
		}
		TcpUtil.setint(out, rows.size());
		for (int r = 0; r < rows.size(); r++) {
			TYPE[] row = rows.get(r);
			for (int c = 0; c < row.length; c++) {
				TypeUtil.write(out, row[c]);
			}
		}
	}

	void read(InputStream in) {
		head = new String[TcpUtil.getint(in)];
		for (int i = 0; i < head.length; i++) {
			head[i] = TcpUtil.getstring(in);
		}
		properties.clear();
		int n = TcpUtil.getint(in);
		for (int i = 0; i < n; i++) {
			String name = TcpUtil.getstring(in);
			properties.put(name, TypeUtil.next(in));
		}
		rows.clear();
		n = TcpUtil.getint(in);
		for (int r = 0; r < n; r++) {
			TYPE[] row = rows.get(addRow());
			for (int c = 0; c < row.length; c++) {
				row[c] = TypeUtil.next(in);
			}
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("[").append(getHeadString()).append("]");
		for (int r = 0; r < rows.size(); r++) {
			sb.append(" [").append(getRowString(r)).append("]");
		}
		return sb.toString();
	}
}
