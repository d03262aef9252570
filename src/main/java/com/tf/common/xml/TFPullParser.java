package com.tf.common.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

/**
 * The pull parser of the XML filters: the platform's parser (android.util.Xml), which also takes
 * the "relaxed" feature for loose markup.
 */
public final class TFPullParser implements XmlPullParser {

    private final XmlPullParser parser = Xml.newPullParser();

    @Override
    public void setFeature(java.lang.String a0, boolean a1) throws org.xmlpull.v1.XmlPullParserException {
        parser.setFeature(a0, a1);
    }

    @Override
    public boolean getFeature(java.lang.String a0) {
        return parser.getFeature(a0);
    }

    @Override
    public void setProperty(java.lang.String a0, java.lang.Object a1) throws org.xmlpull.v1.XmlPullParserException {
        parser.setProperty(a0, a1);
    }

    @Override
    public java.lang.Object getProperty(java.lang.String a0) {
        return parser.getProperty(a0);
    }

    @Override
    public void setInput(java.io.Reader a0) throws org.xmlpull.v1.XmlPullParserException {
        parser.setInput(a0);
    }

    @Override
    public void setInput(java.io.InputStream a0, java.lang.String a1) throws org.xmlpull.v1.XmlPullParserException {
        parser.setInput(a0, a1);
    }

    @Override
    public java.lang.String getInputEncoding() {
        return parser.getInputEncoding();
    }

    @Override
    public void defineEntityReplacementText(java.lang.String a0, java.lang.String a1) throws org.xmlpull.v1.XmlPullParserException {
        parser.defineEntityReplacementText(a0, a1);
    }

    @Override
    public int getNamespaceCount(int a0) throws org.xmlpull.v1.XmlPullParserException {
        return parser.getNamespaceCount(a0);
    }

    @Override
    public java.lang.String getNamespacePrefix(int a0) throws org.xmlpull.v1.XmlPullParserException {
        return parser.getNamespacePrefix(a0);
    }

    @Override
    public java.lang.String getNamespaceUri(int a0) throws org.xmlpull.v1.XmlPullParserException {
        return parser.getNamespaceUri(a0);
    }

    @Override
    public java.lang.String getNamespace(java.lang.String a0) {
        return parser.getNamespace(a0);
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
    public char[] getTextCharacters(int[] a0) {
        return parser.getTextCharacters(a0);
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
    public java.lang.String getAttributeNamespace(int a0) {
        return parser.getAttributeNamespace(a0);
    }

    @Override
    public java.lang.String getAttributeName(int a0) {
        return parser.getAttributeName(a0);
    }

    @Override
    public java.lang.String getAttributePrefix(int a0) {
        return parser.getAttributePrefix(a0);
    }

    @Override
    public java.lang.String getAttributeType(int a0) {
        return parser.getAttributeType(a0);
    }

    @Override
    public boolean isAttributeDefault(int a0) {
        return parser.isAttributeDefault(a0);
    }

    @Override
    public java.lang.String getAttributeValue(int a0) {
        return parser.getAttributeValue(a0);
    }

    @Override
    public java.lang.String getAttributeValue(java.lang.String a0, java.lang.String a1) {
        return parser.getAttributeValue(a0, a1);
    }

    @Override
    public int getEventType() throws org.xmlpull.v1.XmlPullParserException {
        return parser.getEventType();
    }

    @Override
    public int next() throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
        return parser.next();
    }

    @Override
    public int nextToken() throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
        return parser.nextToken();
    }

    @Override
    public void require(int a0, java.lang.String a1, java.lang.String a2) throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
        parser.require(a0, a1, a2);
    }

    @Override
    public java.lang.String nextText() throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
        return parser.nextText();
    }

    @Override
    public int nextTag() throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
        return parser.nextTag();
    }

    @Override
    public String toString() {
        return "TFPullParser[" + parser + "]";
    }
}
