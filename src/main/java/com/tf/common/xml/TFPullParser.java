/*
 * Wraps the platform's XmlPullParser from android.util.Xml and passes every call straight to it.
 * Features, input, events and attributes all come from that one parser, so its rules decide which
 * features are accepted. Input must be set before the first next or nextToken call, as the pull
 * API requires.
 */
package com.tf.common.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

/**
 * The pull parser of the XML filters: the platform's parser (android.util.Xml), which also takes
 * the "relaxed" feature for loose markup.
 */
public final class TFPullParser implements XmlPullParser {

    /**
     * A new platform parser is made for each wrapper, so wrappers share no parse state.
     */
    private final XmlPullParser parser = Xml.newPullParser();

    @Override
    public void setFeature(java.lang.String name, boolean state) throws org.xmlpull.v1.XmlPullParserException {
        // A feature the platform parser does not support makes it throw XmlPullParserException,
        // which reaches the caller unchanged.
        parser.setFeature(name, state);
    }

    @Override
    public boolean getFeature(java.lang.String name) {
        return parser.getFeature(name);
    }

    @Override
    public void setProperty(java.lang.String name, java.lang.Object value) throws org.xmlpull.v1.XmlPullParserException {
        parser.setProperty(name, value);
    }

    @Override
    public java.lang.Object getProperty(java.lang.String name) {
        return parser.getProperty(name);
    }

    @Override
    public void setInput(java.io.Reader in) throws org.xmlpull.v1.XmlPullParserException {
        // Setting new input starts a new parse and drops the state of any earlier document.
        parser.setInput(in);
    }

    @Override
    public void setInput(java.io.InputStream inputStream, java.lang.String inputEncoding) throws org.xmlpull.v1.XmlPullParserException {
        // A null encoding lets the parser find the encoding from the byte order mark or the XML
        // declaration.
        parser.setInput(inputStream, inputEncoding);
    }

    @Override
    public java.lang.String getInputEncoding() {
        return parser.getInputEncoding();
    }

    @Override
    public void defineEntityReplacementText(java.lang.String entityName, java.lang.String replacementText) throws org.xmlpull.v1.XmlPullParserException {
        parser.defineEntityReplacementText(entityName, replacementText);
    }

    @Override
    public int getNamespaceCount(int depth) throws org.xmlpull.v1.XmlPullParserException {
        // depth counts open elements; the result is the total number of namespace declarations in
        // scope at that depth, not only those made there.
        return parser.getNamespaceCount(depth);
    }

    @Override
    public java.lang.String getNamespacePrefix(int pos) throws org.xmlpull.v1.XmlPullParserException {
        return parser.getNamespacePrefix(pos);
    }

    @Override
    public java.lang.String getNamespaceUri(int pos) throws org.xmlpull.v1.XmlPullParserException {
        return parser.getNamespaceUri(pos);
    }

    @Override
    public java.lang.String getNamespace(java.lang.String prefix) {
        return parser.getNamespace(prefix);
    }

    @Override
    public int getDepth() {
        return parser.getDepth();
    }

    @Override
    public java.lang.String getPositionDescription() {
        return parser.getPositionDescription();
    }

    @Override
    public int getLineNumber() {
        return parser.getLineNumber();
    }

    @Override
    public int getColumnNumber() {
        return parser.getColumnNumber();
    }

    @Override
    public boolean isWhitespace() throws org.xmlpull.v1.XmlPullParserException {
        return parser.isWhitespace();
    }

    @Override
    public java.lang.String getText() {
        return parser.getText();
    }

    @Override
    public char[] getTextCharacters(int[] holderForStartAndLength) {
        // The returned array may be the parser's own buffer; the text starts at
        // holderForStartAndLength[0] and is [1] characters long.
        return parser.getTextCharacters(holderForStartAndLength);
    }

    @Override
    public java.lang.String getNamespace() {
        return parser.getNamespace();
    }

    @Override
    public java.lang.String getName() {
        return parser.getName();
    }

    @Override
    public java.lang.String getPrefix() {
        return parser.getPrefix();
    }

    @Override
    public boolean isEmptyElementTag() throws org.xmlpull.v1.XmlPullParserException {
        return parser.isEmptyElementTag();
    }

    @Override
    public int getAttributeCount() {
        return parser.getAttributeCount();
    }

    @Override
    public java.lang.String getAttributeNamespace(int index) {
        return parser.getAttributeNamespace(index);
    }

    @Override
    public java.lang.String getAttributeName(int index) {
        return parser.getAttributeName(index);
    }

    @Override
    public java.lang.String getAttributePrefix(int index) {
        return parser.getAttributePrefix(index);
    }

    @Override
    public java.lang.String getAttributeType(int index) {
        return parser.getAttributeType(index);
    }

    @Override
    public boolean isAttributeDefault(int index) {
        return parser.isAttributeDefault(index);
    }

    @Override
    public java.lang.String getAttributeValue(int index) {
        return parser.getAttributeValue(index);
    }

    @Override
    public java.lang.String getAttributeValue(java.lang.String namespace, java.lang.String name) {
        return parser.getAttributeValue(namespace, name);
    }

    @Override
    public int getEventType() throws org.xmlpull.v1.XmlPullParserException {
        return parser.getEventType();
    }

    @Override
    public int next() throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
        // Reports only START_TAG, END_TAG, TEXT and END_DOCUMENT, so comments and processing
        // instructions are skipped.
        return parser.next();
    }

    @Override
    public int nextToken() throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
        // Unlike next, this also reports comments, processing instructions, entity references and
        // ignorable whitespace.
        return parser.nextToken();
    }

    @Override
    public void require(int type, java.lang.String namespace, java.lang.String name) throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
        parser.require(type, namespace, name);
    }

    @Override
    public java.lang.String nextText() throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
        // Must be called on a START_TAG; it reads the element's text and leaves the parser on the
        // matching END_TAG.
        return parser.nextText();
    }

    @Override
    public int nextTag() throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
        // Skips whitespace-only text and fails if anything other than a start or end tag comes
        // next.
        return parser.nextTag();
    }

    @Override
    public String toString() {
        // Includes the wrapped parser's own text, which helps tell which parser was in use.
        return "TFPullParser[" + parser + "]";
    }
}
