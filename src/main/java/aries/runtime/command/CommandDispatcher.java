/*
 * Routes each command request to the one handler registered under the request's first-level key.
 * The handler table is built once, when the singleton is constructed: each listed handler class is
 * created by reflection and stored under the key that instance reports. process looks up the
 * handler and returns the bytes it produces. It also logs the elapsed milliseconds, and turns any
 * failure other than an unavailable command into the shared failure packet.
 */
package aries.runtime.command;

import aries.base.IRequestDispatcher;
import aries.base.IRequestHandler;
import aries.base.log.Logger;
import aries.net.CommandRequest;
import aries.net.NotAvailableCommandException;
import aries.net.packet.ResponsePacket;
import aries.util.IntKeyHashtable;

/**
 * Dispatch multi-level commands to the final executor
 *
 */
public class CommandDispatcher implements IRequestDispatcher {

    /** singleton instance */
    private final static CommandDispatcher INSTANCE = new CommandDispatcher();

    /** handlers(key: level1 integer key) */
    private IntKeyHashtable handlers = new IntKeyHashtable();

    /** singleton factory */
    private CommandDispatcher() {
        // Runs inside the private constructor during static initialisation, so the table is filled
        // before getInstance can hand out INSTANCE.
        registerHandlers();
    }

    /** singleton factory */
    public static CommandDispatcher getInstance() {
        return CommandDispatcher.INSTANCE;
    }

    /** register all level1 handlers to list */
    private void registerHandlers() {
        // Handlers are collected in a fresh table, and the field is replaced in a single
        // assignment at the end.
        IntKeyHashtable newHandlers = new IntKeyHashtable();
        Class[] handlerClasses = getHandlerClasses();
        for (Class cls : handlerClasses) {
            registerHandler(newHandlers, cls);
        }
        handlers = newHandlers;
    }

    private void registerHandler(IntKeyHashtable newHandlers, Class cls) {
        try {
            IRequestHandler handler = (IRequestHandler) cls.newInstance();
            // Looks up the key in the current table so an existing handler instance for that key
            // is kept; during construction that table is still empty, so each new instance is
            // stored.
            IRequestHandler oldHandler = (IRequestHandler)handlers.get(handler.getKey());
            if (oldHandler == null) {
                newHandlers.put(handler.getKey(), handler);
            } else {
                // REUSE OLD HANDLER
                newHandlers.put(handler.getKey(), oldHandler);
            }
        } catch(Exception ex) {
            // Any failure, such as a class that does not implement IRequestHandler or has no
            // accessible no-arg constructor, drops only that class; the rest are still registered.
            Logger.info("I001", ex);
        }
    }

    private Class[] getHandlerClasses() {
        return new Class[] {
            FirstCommandHandler.class,
            SecondCommandHandler.class,
            ThirdCommandHandler.class,
            aries.runtime.command.HeapDumpHandler.class,
            FifthCommandHandler.class,
            SixthCommandHandler.class,
        };
    }

    /**
     * Execute the given request and return the result as byte[]
     * @param request a request with multi-level order
     * @return result packet ready to send as tcp/ip packet
     */
    public byte[] process(CommandRequest request) throws NotAvailableCommandException {
        long start = System.nanoTime();

        // A key with no registered handler gives null, which the next step turns into
        // NotAvailableCommandException.
        IRequestHandler handler = (IRequestHandler) handlers.get(request.level1Key);
        try {
            if (handler == null) {
                // UNAVAILABLE COMMAND
                throw new NotAvailableCommandException();
            }
            return handler.process(request);
        } catch(NotAvailableCommandException ex) {
            // Rethrown so the caller sees an unavailable command as an exception rather than as
            // the failure packet.
            throw ex;
        } catch(Throwable ex) {
            // Every other Throwable, Errors included, is logged and control falls through to
            // return ResponsePacket.FAIL.
            Logger.info("I001", ex);
        } finally {
            // Runs on success, rethrow and failure alike, so every call is timed; integer division
            // truncates, e.g. 2,700,000 ns gives 2 ms.
            long elapsed = System.nanoTime() - start;
            Logger.info("D005", "[" + request.level1Key + ":" + request.level2Key + "] command execute elapsed time = " + (elapsed / 1000000L) + "ms");
        }
        return ResponsePacket.FAIL;
    }

}
