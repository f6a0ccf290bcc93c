package unnamed;

import com.koushikdutta.async.ArrayDeque;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class ArrayDequeIterator implements Iterator {

    final ArrayDeque deque;

    public ArrayDequeIterator(ArrayDeque _this) {
        deque = _this;
        head = ArrayDeque.a(deque);
        tail = ArrayDeque.b(deque);
    }

    /**
     * The index of the element to be returned by subsequent call to next.
     */
    private int head;

    /**
     * The index of the element returned by most recent call to next. Reset to -1
     * if this element is deleted by a call to remove.
     */
    private int lastReturned = -1;

    /**
     * The index at which the iterator stops.
     */
    private int tail;


    @Override
    public boolean hasNext() {
        return head != tail;
    }

    @Override
    public Object next() {
        if (head == tail) {
            throw new NoSuchElementException();
        }
        Object elementT = ArrayDeque.c(deque)[head];
        // Throws when ArrayDeque.b no longer returns the tail captured at construction, or when
        // the slot is null.
        if (ArrayDeque.b(deque) != tail || elementT == null) {
            throw new ConcurrentModificationException();
        }
        lastReturned = head;
        // Wraps with a mask, which needs a power-of-two array length. With length 16, index 15
        // steps to 0.
        head = (head + 1) & (ArrayDeque.c(deque).length - 1);
        return elementT;
    }

    @Override
    public void remove() {
        // Valid once per call to next; lastReturned is reset to -1 below.
        if (lastReturned < 0) {
            throw new IllegalStateException();
        }
        if (ArrayDeque.a(deque, lastReturned)) {
            // the deletion shifted elements, so step the cursor back and resync the tail
            head = (head - 1) & (ArrayDeque.c(deque).length - 1);
            tail = ArrayDeque.b(deque);
        }
        lastReturned = -1;
    }
}
