package com.tf.spreadsheet.doc.formula;

public final class ErrorTokenNode extends FormulaNode {
	
	byte value;
	
	public ErrorTokenNode(byte value) {
		// Node type 28. One error code byte follows the base node bytes, which is why getLength
		// adds one.
		super((byte) 28);
		this.value = value;
	}
	
	/**
	 * write this node, followed by its error code
	 * @param writer CVByteReadWriter that receives the bytes
	 */
	@Override
	public final void write(CVByteReadWriter writer) {
		super.write(writer);
		writer.writeByte(this.value);
	}
	
	
	/**
	 * compute length, including the error code byte.
	 * @return length in bytes
	 */
	@Override
	public final short getLength() {
		return (short)(super.getLength() + 1); 
	}
	
}
