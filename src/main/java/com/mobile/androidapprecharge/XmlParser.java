/*
 * Wraps the standard DOM parser for the server's XML replies: parseXml builds a Document or null,
 * getElements collects elements by tag name, and getChildValue reads the text of an element's
 * first descendant with a given name.
 */
package com.mobile.androidapprecharge;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlParser {
    public Document parseXml(String xml) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
            // Merges adjacent text nodes and drops empty ones under the root element.
            doc.getDocumentElement().normalize();
            return doc;
        } catch (Exception e) {
            // Any failure, including null or malformed input, returns null instead of throwing.
            e.printStackTrace();
            return null;
        }
    }

    // The elements of that name in the XML, none when it does not parse
    public List<Element> getElements(String xml, String tagName) {
        List<Element> elements = new ArrayList<>();
        Document doc = parseXml(xml);
        NodeList nodes = doc == null ? null : doc.getElementsByTagName(tagName);
        for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
            // The cast is valid because getElementsByTagName returns only elements.
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }

    public String getChildValue(Element element, String tagName) {
        // Searches all descendants, not only direct children, and takes the first match; none
        // gives an empty string, never null.
        NodeList nodes = element.getElementsByTagName(tagName);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : "";
    }
}
