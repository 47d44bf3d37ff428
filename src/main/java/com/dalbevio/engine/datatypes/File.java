/*
 * Parses a file description from SAX events into a list of ranges, each a file URL with a range
 * value, plus a list of captions, each with a language and a URL. startElement opens a new Range
 * for each url element outside a caption, or a new Caption for each caption element. characters
 * then appends text to the last entry of whichever list applies, and endElement closes the caption
 * and the current element. The mCaptionNode flag is the shared state that sends a url element
 * either to ranges or to captions. toXmlString writes the ranges back as url elements inside
 * getFile.
 */
package com.dalbevio.engine.datatypes;

import com.dalbevio.engine.exceptions.EngineNotInitializedException;
import com.dalbevio.engine.interfaces.datatypes.IFile;
import com.dalbevio.sdjcore.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class File extends BaseType<IFile.XmlElementName> implements IFile {

    private static final long serialVersionUID = 1272349241855787456L;
    private String TAG = File.class.getName();
    private String mFilePath;
    private XmlElementName mCurrentTag;
    /**
     * Filled in document order, and characters always writes to the last entry.
     */
    private List<IRange> mRanges = new ArrayList<IFile.IRange>();
    private List<ICaption> mCaptions = new ArrayList<IFile.ICaption>();
    /**
     * True between a caption start tag and its end tag, so that url elements there belong to the
     * current caption instead of creating a Range.
     */
    private boolean mCaptionNode = false;

    protected File() {
        super(XmlElementName.values());
    }

    @Override
    public String toXmlString() {
        StringBuilder sb = new StringBuilder(128);
        sb.append("<" + XmlElementName.getFile + ">");
        // Only ranges are written; captions and the file path stay out of the output.
        for (IRange r : mRanges) {
            sb.append(putTags(XmlElementName.url.name(),
                putTags(XmlElementName.fileUrl.name(), r.getFileUrl())
                        + putTags(XmlElementName.range.name(), r.getRange())));
        }
        sb.append("</" + XmlElementName.getFile + ">");
        return sb.toString();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String text = new String(ch, start, length);
        if (mCurrentTag == null || text.length() == 0) {
            return;
        }
        // Caption URL text arrives while url is the current element, so it is handled before the
        // range check below, and split chunks are joined.
        if (mCurrentTag == XmlElementName.url && mCaptionNode && mCaptions.size() != 0) {
            Log.d(this, "caption text:" + text);
            ICaption caption = mCaptions.get(mCaptions.size() - 1);
            caption.setURL(caption.getURL() == null ? text : caption.getURL() + text);
        }

        // Text that arrives before any url element has opened a Range is dropped here.
        if (mRanges.size() == 0) {
            Log.w(this, "mRangeList size is 0. This should not happen");
            return;
        }

        switch (mCurrentTag) {
            case fileUrl:
                IRange last = mRanges.get(mRanges.size() - 1);
                // Joins split SAX chunks for the file URL, whereas range text below replaces the
                // previous value.
                last.setFileUrl(last.getFileUrl() == null ? text : last.getFileUrl() + text);
                break;
            case range:
                mRanges.get(mRanges.size() - 1).setRange(text);
                break;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
        throws SAXException {
        mCurrentTag = getTag(localName);
        if (mCurrentTag == null) {
            return;
        }

        switch (mCurrentTag) {
            // Example: <url><fileUrl>a</fileUrl><range>0-9</range></url> adds one Range with file
            // URL a and range 0-9, while the same url inside <caption lang="en"> adds no Range.
            case url:
                if (!mCaptionNode) {
                    mRanges.add(new Range());
                }
                break;
            case caption:
                mCaptionNode = true;

                Caption caption = new Caption();
                // Read from the caption start tag; Attributes.getValue gives null when the lang
                // attribute is absent.
                caption.mCaptionLang = atts.getValue("lang");
                Log.d(this, "new caption,lang:" + caption.mCaptionLang);
                mCaptions.add(caption);
                break;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        XmlElementName temptag = getTag(localName);
        // The caption flag is reset on the caption end tag, whichever element is current at that
        // point.
        if (temptag == XmlElementName.caption) {
            mCaptionNode = false;
        }
        // Once a child element closes, mCurrentTag is null, so text between sibling elements is
        // ignored.
        if (mCurrentTag != null && mCurrentTag.equals(temptag)) {
            mCurrentTag = null;
        }
    }

    @Override
    public String toJsonString() throws EngineNotInitializedException {
        return null;
    }

    @Override
    public List<IRange> getRanges() {
        return mRanges;
    }

    @Override
    public String getFilePath() {
        return mFilePath;
    }

    @Override
    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    private class Range implements IRange {
        private String mFileUrl;
        private String mRange;

        @Override
        public String getFileUrl() {
            return mFileUrl;
        }

        @Override
        public void setFileUrl(String fileUrl) {
            mFileUrl = fileUrl;
        }

        @Override
        public String getRange() {
            return mRange;
        }

        @Override
        public void setRange(String range) {
            mRange = range;
        }
    }

    private class Caption implements ICaption {
        private String mCaptionLang;
        private String mCaptionURL;

        @Override
        public String getURL() {
            return mCaptionURL;
        }

        @Override
        public String getLang() {
            return mCaptionLang;
        }

        @Override
        public void setURL(String url) {
            mCaptionURL = url;

        }

        @Override
        public void setLang(String lang) {
            mCaptionLang = lang;
        }
    }

    @Override
    public List<ICaption> getCaptions() {
        return mCaptions;
    }

}
