/*
 * Stores a text with a one-byte division and an int key, serialized as record type 302 with no
 * timestamp. create derives the key from HashUtil.hash of the text. write and read pick among
 * long, tiny and plain string encodings by div, so both switches must map each division the same
 * way or the rest of the stream is misread.
 */
package aries.lang.record;

import aries.util.HashUtil;
import aries.util.ObjectToStringV2;
import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TextRecord extends AbstractRecord  {

	private byte div;
	private int key;
	private String text;
	
	public static TextRecord create(final byte div, final String text) {
		TextRecord record = new TextRecord();
		record.setDiv(div);
		record.setKey(HashUtil.hash(text));
		record.setText(text);
		return record;
	}

	public TextRecord() {
		this.recordType = 302;
	}

	public byte getDiv() {
		return div;
	}

	public void setDiv(byte div) {
		this.div = div;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	// the string encoding used depends on the text division
	protected void write(OutputStream out, boolean withoutTime) throws IOException {
		TcpUtil.setbyte(out, div);
		TcpUtil.setint(out, key);
		// Division 2 uses the long-string form and 7 or 9 the tiny form; every other value,
		// including unrecognised ones, falls back to the plain form.
		switch(div) {
		case 2:
			TcpUtil.setlongstring(out, text);
			break;
		case 7:
		case 9:
			TcpUtil.settinystring(out, text);
			break;
		default:
			TcpUtil.setstring(out, text);
			break;
		}
	}

	protected IRecord read(InputStream in, boolean withoutTime) {
		// withoutTime is ignored because this record has no timestamp; div must be read before the
		// text because it selects the decoding.
		div = TcpUtil.getbyte(in);
		key = TcpUtil.getint(in);
		switch(div) {
		case 2:
			text = TcpUtil.getlongstring(in);
			break;
		case 7:
		case 9:
			text = TcpUtil.gettinystring(in);
			break;
		default:
			text = TcpUtil.getstring(in);
			break;
		}
		return this;
	}

	public String toString() {
		return ObjectToStringV2.toString(this);
	}

}
