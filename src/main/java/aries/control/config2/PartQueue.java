package aries.control.config2;

import aries.nio.SequenceAndPart;

import java.util.LinkedList;

/**
 * A FIFO of message parts that counts the bytes it holds; size() is that byte count. Not
 * synchronized: SendQueues' manager holds its lock.
 */
class PartQueue {
    private final LinkedList parts = new LinkedList();
    private int bytes = 0;

    void add(SequenceAndPart part) {
        parts.addLast(part);
        bytes += part.part.length();
    }

    SequenceAndPart poll() {
        SequenceAndPart part = (SequenceAndPart) parts.pollFirst();
        if (part != null) {
            bytes -= part.part.length();
        }
        return part;
    }

    boolean isEmpty() {
        return parts.isEmpty();
    }

    int size() {
        return bytes;
    }
}
