/*
 * Builds an ordered list of field conditions: field adds an entry and returns it, and eq fills it
 * and returns this builder, so calls chain.
 */
package info.quavilor.common.typesystem;

import java.util.ArrayList;
import java.util.List;

public class QBE {

	private List<Entry> entries = new ArrayList<>();

	public static enum Operator {
		IN, EQUALS
	}

	public List<Entry> getEntries() {
		return entries;
	}

	/**
	 * The entry is listed at once, even if eq is never called.
	 */
	public Entry field(String field) {
		Entry entry = new Entry(field);
		entries.add(entry);
		return entry;
	}

	public class Entry {
		private String field;

		private Operator operator;

		private Object value;

		private Entry(String field) {
			this.field = field;
		}

		public String getField() {
			return field;
		}

		public Operator getOperator() {
			return operator;
		}

		public Object getValue() {
			return value;
		}

		public QBE eq(Object value) {
			this.operator = Operator.EQUALS;
			this.value = value;
			return QBE.this;
		}
	}
}
