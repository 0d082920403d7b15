package com.ralnevel.android.eventedge.rss;

import android.content.Context;
import android.util.Log;

import com.ralnevel.android.eventedge.publicis_media2018.R;
import com.ralnevel.android.eventedge.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns a feed into a list of RssDetailVO records, one per item, entry or channel
 * element. Field element names come from the tags object, so differently named feeds share this
 * handler.
 */
public class RssParserHandler extends DefaultHandler {

    // temp holder for current element data we are parsing
    private RssDetailVO data;
    private ArrayList<RssDetailVO> list;
    private RssDetailVO tags;
    //tmp holder for a given element value
    private StringBuffer buffer;
    private Context context;

    private String baseUrl="";
    
    String getBaseUrl() {
        return baseUrl;
    }

	public RssParserHandler(RssDetailVO tags, Context context){
    	this.tags=tags;
    	this.context=context;
    }
    
    public ArrayList<RssDetailVO> getList(){
    	Log.e("Size", ""+list.size());
        return this.list;
    }

    @Override
    public void startDocument() throws SAXException {
    	// Each parse starts with an empty buffer and list.
    	this.buffer=new StringBuffer();
        this.list = new ArrayList<RssDetailVO>();
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName,
                             Attributes atts) throws SAXException {
        // If we come across an item, entry or channel element, we know we need a new RSSData
        if( qName.equals("item") || qName.equals("entry") || qName.equals("channel")) {
            // A nested item or entry replaces the channel's record before it is added, so a
            // channel record reaches the list only when it contains no items or entries.
            this.data = new RssDetailVO();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // there is no guarantee as to how the characters() method is called. Appending the characters the method is called with to previous
        // characters maintains any data and leaves it intact in a StringBuffer
        this.buffer.append(new String(ch, start, length));
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

        // Text that ends outside an open record is discarded; the buffer is still cleared below.
        if( this.data != null ) {
            if( qName.equals("item") || qName.equals("entry") || qName.equals("channel") ) {
                // we know we are finished with the current RSSData element, so that we can add it to the array of entries
                this.list.add( this.data );
                this.data = null;
            } else if( qName.equals(tags.getTitle())){
                // The buffer holds everything since the previous end tag, including indentation
                // before this start tag. The title, link and image are trimmed; the description
                // keeps that whitespace.
                this.data.setTitle( this.buffer.toString().trim());
            } else if(  qName.equals(tags.getDescription())){
                this.data.setDescription( this.buffer.toString() );
            } else if(  qName.equals(tags.getWeb_link())){
                if(this.data==null)
                	this.baseUrl=this.buffer.toString();
                else
                	this.data.setWeb_link( this.buffer.toString().trim() );
            } else if(  qName.equals(tags.getAdded_date())){
                // Text that new Date(String) cannot parse leaves the date of this record unset.
                try {
                    this.data.setAdded_date(context.getString(R.string.rss_date_format, DateUtil.getRSSDisplayDate(new Date(this.buffer.toString()))));
                } catch (IllegalArgumentException e) {
                    Log.e("RssParserHandler", "Unparseable date: " + this.buffer.toString().trim(), e);
                }
            } else if(  qName.equals(tags.getImg())){
                this.data.setImg(buffer.toString().trim());
            }
        }

        // Reset the contents of the buffer, ready for the next batch of characters
        this.buffer.delete(0, this.buffer.length());
    }


    @Override
    public void endDocument() throws SAXException {

    }
}
