package pl.welvilor.commons;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * A fixed-capacity ring buffer: index 0 is the oldest element. Callers drop the oldest with remove(0) before
 * adding to a full buffer.
 */
public class CircularArrayList<E> extends AbstractList<E> implements RandomAccess {

	private final Object[] buf;
	private int head = 0;
	private int size = 0;

	public CircularArrayList(int capacity) {
		buf = new Object[capacity];
	}

	public int capacity() {
		return buf.length;
	}

	@Override
	public int size() {
		return size;
	}

	@SuppressWarnings("unchecked")
	@Override
	public E get(int i) {
		if (i < 0 || i >= size) throw new IndexOutOfBoundsException();
		return (E) buf[(head + i) % buf.length];
	}

	@Override
	public boolean add(E e) {
		if (size == buf.length) throw new IllegalStateException("Cannot add element. CircularArrayList is filled to capacity.");
		buf[(head + size) % buf.length] = e;
		size++;
		return true;
	}

	@Override
	public E remove(int i) {
		E e = get(i);
		for (int k = i; k > 0; k--) {
			buf[(head + k) % buf.length] = buf[(head + k - 1) % buf.length];
		}
		buf[head] = null;
		head = (head + 1) % buf.length;
		size--;
		return e;
	}
}
