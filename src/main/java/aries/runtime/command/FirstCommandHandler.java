/*
 * Dispatches command key 100 on the request's second key. Two cases trigger a dump and answer
 * ResponsePacket.OK, one builds a map of the dump directory path and its file names, and any other
 * second key raises NotAvailableCommandException.
 */
package aries.runtime.command;

import aries.base.IRequestHandler;
import aries.lang.STRING;
import aries.lang.TLIST;
import aries.lang.TMAP;
import aries.lang.TypeUtil;
import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;
import aries.net.packet.ResponsePacket;
import aries.runtime.dump.DumpDirectory;
import aries.runtime.dump.ServiceDumper;
import aries.runtime.dump.ThreadDumper;

import java.io.File;

/**
 * 100 AgentControl: thread dump (0x1E, body {interval}), service dump (0x3C) and the list of
 * dump files (0x3D, reply {dumpDir, files}).
 */
public class FirstCommandHandler implements IRequestHandler {

    public short getKey() {
        return 100;
    }

    public byte[] process(CommandRequest request) throws NotAvailableCommandException {
        switch (request.level2Key) {
            case 0x1E:
                // Reads the first value of the body as a map and passes its interval entry to the
                // thread dumper's tick.
                ThreadDumper.getInstance().tick(((TMAP) TypeUtil.next(request.body, 0)).intValue("interval"));
                return ResponsePacket.OK;
            case 0x3C:
                ServiceDumper.getInstance().dump();
                return ResponsePacket.OK;
            case 0x3D:
                return listDumpFiles();
            default:
                throw new NotAvailableCommandException();
        }
    }

    private byte[] listDumpFiles() {
        DumpDirectory directory = new DumpDirectory();
        TLIST files = new TLIST();
        File[] list = directory.listDumpFiles();
        // Only file names are listed, in the order listDumpFiles returns them; the directory path
        // goes separately under dumpDir.
        for (int i = 0; i < list.length; i++) {
            files.add(new STRING(list[i].getName()));
        }
        TMAP result = new TMAP();
        result.put("dumpDir", new STRING(directory.getDumpDirPath()));
        result.put("files", files);
        return result.toBytes();
    }
}
