/*
 * Browser-side timings of one page of a transaction, record type 107: the page timings, then the
 * URL, start and elapsed time of each ajax call as STRINGS and INTS values.
 */
package aries.lang.record;

import aries.lang.INTS;
import aries.lang.STRINGS;
import aries.lang.TypeUtil;
import aries.util.TcpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FrontEndMeasureRecord extends AbstractRecord {

	private long txid;
	private int dom;
	private int render;
	private int dns;
	private int req;
	private int resp;
	private int ajaxCount;
	private STRINGS ajaxUrls;
	private INTS ajaxStarts;
	private INTS ajaxElapseds;

	public FrontEndMeasureRecord(long txid, int dom, int render, int dns, int req, int resp, int ajaxCount,
			STRINGS ajaxUrls, INTS ajaxStarts, INTS ajaxElapseds) {
		this.recordType = 107;
		this.txid = txid;
		this.dom = dom;
		this.render = render;
		this.dns = dns;
		this.req = req;
		this.resp = resp;
		this.ajaxCount = ajaxCount;
		this.ajaxUrls = ajaxUrls;
		this.ajaxStarts = ajaxStarts;
		this.ajaxElapseds = ajaxElapseds;
	}

	/**
	 * withoutTime has no effect because this record has no time field. The three arrays go last as
	 * full TYPE encodings, with tag and body. read takes each one back with TypeUtil.next, which
	 * finds its end from the tag and body alone.
	 */
	protected void write(OutputStream out, boolean withoutTime) throws IOException {
		TcpUtil.setlong(out, txid);
		TcpUtil.setint(out, dom);
		TcpUtil.setint(out, render);
		TcpUtil.setint(out, dns);
		TcpUtil.setint(out, req);
		TcpUtil.setint(out, resp);
		TcpUtil.setint(out, ajaxCount);
		// ajaxUrls, ajaxStarts and ajaxElapseds must be non-null here, because toBytes is called
		// on each of them.
		TcpUtil.setbytes(out, ajaxUrls.toBytes());
		TcpUtil.setbytes(out, ajaxStarts.toBytes());
		TcpUtil.setbytes(out, ajaxElapseds.toBytes());
	}

	/**
	 * Reads the fields in exactly the order write used. The casts expect STRINGS, INTS and INTS
	 * tags: any other tag throws ClassCastException, and tag 0 leaves the field null.
	 */
	protected IRecord read(InputStream in, boolean withoutTime) {
		txid = TcpUtil.getlong(in);
		dom = TcpUtil.getint(in);
		render = TcpUtil.getint(in);
		dns = TcpUtil.getint(in);
		req = TcpUtil.getint(in);
		resp = TcpUtil.getint(in);
		ajaxCount = TcpUtil.getint(in);
		ajaxUrls = (STRINGS) TypeUtil.next(in);
		ajaxStarts = (INTS) TypeUtil.next(in);
		ajaxElapseds = (INTS) TypeUtil.next(in);
		return this;
	}
}
