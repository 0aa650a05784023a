package com.youku.tv.assistant.common.asynctask;

/**
 * Array ring buffer whose capacity is always a power of two, so indexes wrap by masking with
 * length-1. A null slot marks the buffer as empty, which is why null elements are refused.
 */
public class CircularDeque<E> {

	/**
	 * The element array.
	 */
	private transient E[] elements;

	/**
	 * Index of the first element.
	 */
	private transient int head;

	/**
	 * Index at which the next element is added.
	 */
	private transient int tail;

	/**
	 * Construct a new deque instance with default capacity.
	 */
	public CircularDeque() {
		elements = (E[]) new Object[16];
	}

	/**
	 * Constructs a new deque instance with the specified capacity.
	 * 
	 * @param numElements
	 *            the initial capacity of this deque.
	 */
	@SuppressWarnings("unchecked")
	public CircularDeque(int numElements) {
		allocateElements(numElements);
	}

	/**
	 * Doubles the capacity of this deque. Call only when full, i.e., when head
	 * and tail have wrapped around to become equal.
	 */
	private void doubleCapacity() {
		// Runs only when addLast has made tail catch up with head, which means the array is full.
		assert head == tail;
		int p = head;
		int n = elements.length;
		int r = n - p; // number of elements to the right of p
		int newCapacity = n << 1;
		if (newCapacity < 0) {
			throw new IllegalStateException("Sorry, deque too big");
		}
		Object[] a = new Object[newCapacity];
		// Unwraps the ring into a new array. With n=8 and head=3, slots 3..7 move to 0..4 and
		// slots 0..2 move to 5..7, giving head=0 and tail=8.
		System.arraycopy(elements, p, a, 0, r);
		System.arraycopy(elements, 0, a, r, p);
		elements = (E[]) a;
		head = 0;
		tail = n;
	}

	private void allocateElements(int numElements) {
		int initialCapacity = 8;
		// Find the best power of two to hold elements.
		// Tests "<=" because arrays aren't kept full.
		if (numElements >= initialCapacity) {
			// Bit smearing rounds up to the next power of two strictly above numElements: 8
			// becomes 16 and 20 becomes 32. Values below 8 keep 8.
			initialCapacity = numElements;
			initialCapacity |= (initialCapacity >>> 1);
			initialCapacity |= (initialCapacity >>> 2);
			initialCapacity |= (initialCapacity >>> 4);
			initialCapacity |= (initialCapacity >>> 8);
			initialCapacity |= (initialCapacity >>> 16);
			initialCapacity++;

			if (initialCapacity < 0) { // Too many elements, must back off
				initialCapacity >>>= 1;// Good luck allocating 2^30
										// elements
			}
		}
		elements = (E[]) new Object[initialCapacity];
	}

	public int size() {
		// Full arrays are doubled at once, so tail==head only ever means empty and this returns 0
		// for it.
		return (tail - head) & (elements.length - 1);
	}

	/**
	 * Returns null when the deque is empty.
	 */
	public E pollFirst() {
		E result = null;
		int h = head;
		E e = elements[h];
		if (e != null) {
			elements[h] = null; // Must null out slot
			head = (h + 1) & (elements.length - 1);
			result = e;
		}
		return result;
	}

	public void addLast(E e) {
		if (e == null) {
			throw new NullPointerException("e == null");
		}
		elements[tail] = e;
		// Advances tail, then doubles the array immediately if it has become full.
		if ((tail = (tail + 1) & (elements.length - 1)) == head) {
			doubleCapacity();
		}
	}

	public boolean add(E e) {
		addLast(e);
		return true;
	}
	
	public E pollLast() {   
        E result = null;
        int t = (tail - 1) & (elements.length - 1);   
        E e = elements[t];
        if (e != null) {   
            elements[t] = null;   
            tail = t;
            result = e;
        }   
        return result;   
    }   
}
