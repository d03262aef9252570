/*
 * A stack of the table property objects whose elements are open; TableHandler pushes on tblPr and
 * tcPr and pops at their end.
 */
package com.tf.show.filter.xml.im;

import com.tf.show.doc.table.TableElement;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The parts of a table being read, innermost on top.
 */
public class TableBuilder {

	private final Deque<TableElement> elements = new ArrayDeque<TableElement>();

	/**
	 * @return the table part being read; null outside a table
	 */
	public TableElement currentElement() {
		return elements.peek();
	}

	public void push(TableElement element) {
		elements.push(element);
	}

	public void pop() {
		elements.pop();
	}
}
