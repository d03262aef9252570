/*
 * Serializes a formula token tree into the byte layout that toBytes assembles. Most tokens are
 * written after their children, so operands come before their operator; sheet and operator tokens
 * are written before their children. Array constant data and operator area lists are kept aside in
 * extras, in visit order, and appended after all token bytes.
 */
package com.tf.spreadsheet.doc.formula;

import com.tf.spreadsheet.doc.CellArea;
import com.tf.spreadsheet.doc.Workbook;

import java.util.ArrayList;
import java.util.List;

public final class FormulaBytesWriter implements FormulaVisitor {
  CVByteReadWriter tokens;
  List<byte[]> extras;

  public FormulaBytesWriter(Workbook doc) {
    this.tokens = new CVByteReadWriter(doc);
    // Extra data blocks, in the order they must follow the token bytes.
    this.extras = new ArrayList(3);
  }

  @Override
  public final void visit(TokenVisitor token) {
    // Children first, so a token's operands precede it in the output.
    token.visitChildren(this);
    token.write(this.tokens);
  }

  @Override
  public final void visit(StringToken token) {
    this.visit((TokenVisitor)token);
  }

  @Override
  public final void visit(FunctionToken token) {
    this.visit((TokenVisitor)token);
  }

  @Override
  public final void visit(FunctionCallToken token) {
    this.visit((TokenVisitor)token);
  }

  @Override
  public final void visit(NameToken token) {
    // A name token writes no bytes of its own; only its children are written.
    token.visitChildren(this);
  }

  @Override
  public final void visit(NumberToken token) {
    this.visit((TokenVisitor)token);
  }

  @Override
  public final void visit(ErrorToken token) {
    this.visit((TokenVisitor)token);
  }

  @Override
  public final void visit(BoolToken token) {
    this.visit((TokenVisitor)token);
  }

  @Override
  public final void visit(ArrayToken token) {
    this.visit((TokenVisitor)token);
    // The array's data goes after all token bytes, in the order arrays are visited.
    this.extras.add(token.data);
  }

  @Override
  public final void visit(SheetToken token) {
    token.write(this.tokens);
    token.visitChildren(this);
  }

  @Override
  public final void visit(OperatorToken token) {
    List<byte[]> extraList = this.extras;
    // The area block is built once and stored in token.data, so a later visit reuses it. Layout: a
    // 2-byte area count, then for each area four references (first row, last row, first column,
    // last column), each with its relative flag.
    if (token.data == null && token.areas != null && token.areas.size() > 0) {
      CVByteReadWriter areaWriter = new CVByteReadWriter((Workbook)null);
      areaWriter.writeShort((short)token.areas.size());

      for(int i = 0; i < token.areas.size(); ++i) {
        CellArea area = token.areas.get(i);
        areaWriter.writeReference(area.firstRow, area.isFirstRowRelative());
        areaWriter.writeReference(area.lastRow, area.isLastRowRelative());
        areaWriter.writeReference(area.firstCol, area.isFirstColRelative());
        areaWriter.writeReference(area.lastCol, area.isLastColRelative());
      }

      token.data = FormulaSerializer.toByteArray(areaWriter);
    }

    extraList.add(token.data);
    token.write(this.tokens);
    token.visitChildren(this);
  }

  // Layout: 2-byte little-endian token length, the tokens, then the extra data blocks.
  public final byte[] toBytes() {
    byte[] tokenBytes = FormulaSerializer.toByteArray(this.tokens);
    int tokenLength = tokenBytes.length;
    int extraLength = 0;

    for(int i = 0; i < this.extras.size(); ++i) {
      extraLength += this.extras.get(i).length;
    }

    // Example: 300 token bytes give result[0] = 44 and result[1] = 1, since 300 = 1 * 256 + 44;
    // the 2 extra bytes hold that length.
    byte[] result = new byte[tokenLength + extraLength + 2];
    result[0] = (byte)tokenLength;
    result[1] = (byte)(tokenLength >> 8);
    System.arraycopy(tokenBytes, 0, result, 2, tokenLength);
    if (extraLength != 0) {
      int offset = tokenLength + 2;

      for(int i = 0; i < this.extras.size(); ++i) {
        byte[] extra = this.extras.get(i);
        System.arraycopy(extra, 0, result, offset, extra.length);
        offset += extra.length;
      }
    }

    return result;
  }
}
