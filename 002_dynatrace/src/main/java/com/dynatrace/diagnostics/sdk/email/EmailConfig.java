package com.dynatrace.diagnostics.sdk.email;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Email configuration.
 * <p>
 * All changes of the object are propagated as property change events.
 * </p>
 * 
 */
@SerializedBy("com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
public class EmailConfig extends AbstractEditableConfig {

    /**
     * Warnings go here when a recipient has no email address and is left out of the joined address
     * string.
     */
    private static final Logger logger = Logger.getLogger(EmailConfig.class.getName());
    public static final String MEMENTO_TYPE_ID = "email";

    // keys for mementos
    private static final String SUBJECT_KEY = "subject";
    private static final String PREFIX_KEY = "prefix";
    private static final String FROM_KEY = "from";
    private static final String TO_KEY = "to";
    private static final String CC_KEY = "cc";
    private static final String BCC_KEY = "bcc";
    private static final String HTML_KEY = "html";
    private static final String TEXT_KEY = "text";
    private static final String ATTACHMENT_KEY = "attachment";

    /**
     * Subject and prefix start as empty strings, while both body texts stay null until set or
     * restored.
     */
    private String subject = "";
    private String subjectPrefix = "";

    /**
     * The sender is never null by default, so saveState writes a FROM child unless setFrom(null)
     * was called.
     */
    private ResolvedEmailAddress from = new ResolvedEmailAddress(null);

    private List<ResolvedEmailAddress> to = new ArrayList<>();

    private List<ResolvedEmailAddress> cc = new ArrayList<>();

    private List<ResolvedEmailAddress> bcc = new ArrayList<>();

    private String htmlText;
    private String text;

    private List<Attachment> attachments = new ArrayList<>();

    /**
     * Returns subject.
     * 
     * @return the subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Sets the subject.
     * 
     * @param subject
     * the subject to set
     */
    public void setSubject(String subject) {
        final String oldSubject = this.subject;
        this.subject = subject;
        firePropertyChange(SUBJECT_KEY, oldSubject, this.subject);
    }

    /**
     * Returns from value.
     * 
     * @return the from
     */
    public ResolvedEmailAddress getFrom() {
        return from;
    }

    /**
     * Sets the sender.
     * 
     * @param from
     * the from to set
     */
    public void setFrom(ResolvedEmailAddress from) {
        final ResolvedEmailAddress oldFrom = this.from;
        this.from = from;
        firePropertyChange(FROM_KEY, oldFrom, this.from);
    }

    /**
     * Sets new 'from' value
     * 
     * @param from
     * email address of the sender
     */
    public void setFrom(String from) {
        setFrom(new ResolvedEmailAddress(from));
    }

    /**
     * Returns list of recipient.
     * 
     * @return the to
     */
    public List<ResolvedEmailAddress> getTo() {
        // This is the live list; changing it directly fires no property change event.
        return to;
    }

    /**
     * Returns a comma separated String of TO recipient email addresses.
     * 
     * @return comma separated list of to recipient addresses as a String
     */
    public String getToAsEmail() {
        return listToEmail(to);
    }

    /**
     * Adds the recipient to list.
     * 
     * @param to
     * the to value to add
     */
    public void addTo(ResolvedEmailAddress to) {
        this.to.add(to);
        // The list is changed in place, so there is no separate old value; null is passed as the
        // old value instead.
        firePropertyChange(TO_KEY, null, this.to);
    }

    /**
     * Set new addresses from the given list of addresses.
     * 
     * @param list
     * new list of addresses
     */
    public void setTo(List<ResolvedEmailAddress> list) {
        // This stores a copy, so later changes to the caller's list do not reach this config. A
        // null list throws NullPointerException.
        this.to = new ArrayList<>(list);
        firePropertyChange(TO_KEY, null, this.to);
    }

    /**
     * Adds the given recipient into the list of recipient
     * 
     * @param to
     */
    public void addTo(String to) {
        addTo(new ResolvedEmailAddress(to));
    }

    /**
     * Returns list of cc.
     * 
     * @return the cc
     */
    public List<ResolvedEmailAddress> getCc() {
        return cc;
    }

    /**
     * Returns a comma separated String of CC recipient email addresses.
     * 
     * @return comma separated list of cc recipient addresses as a String
     */
    public String getCcAsEmail() {
        return listToEmail(cc);
    }

    /**
     * Adds the cc recipient.
     * 
     * @param cc
     * the cc value to add
     */
    public void addCc(ResolvedEmailAddress cc) {
        this.cc.add(cc);
        firePropertyChange(CC_KEY, null, this.cc);
    }

    /**
     * Set new addresses from the given list of addresses.
     * 
     * @param list
     * new list of addresses
     */
    public void setCc(List<ResolvedEmailAddress> list) {
        this.cc = new ArrayList<>(list);
        firePropertyChange(CC_KEY, null, this.cc);
    }

    /**
     * Adds the given cc recipient into the list of cc recipient
     * 
     * @param cc
     */
    public void addCc(String cc) {
        addCc(new ResolvedEmailAddress(cc));
    }

    /**
     * Setter for subject prefix.
     * 
     * @param subjectPrefix
     * the prefix of the subject
     */
    public void setSubjectPrefix(String subjectPrefix) {
        this.subjectPrefix = subjectPrefix;
        // Unlike setSubject, the old prefix is not reported; listeners always get null as the old
        // value.
        firePropertyChange(PREFIX_KEY, null, this.subjectPrefix);
    }

    /**
     * Getter of the subject prefix
     * 
     * @see #setSubjectPrefix(String)
     * @return the subjectPrefix
     */
    public String getSubjectPrefix() {
        return subjectPrefix;
    }

    /**
     * Returns list of bcc.
     * 
     * @return the bcc
     */
    public List<ResolvedEmailAddress> getBcc() {
        return bcc;
    }

    /**
     * Returns a comma separated String of BCC recipient email addresses.
     * 
     * @return comma separated list of bcc recipient addresses as a String
     */
    public String getBccAsEmail() {
        return listToEmail(bcc);
    }

    /**
     * Adds the bcc recipient.
     * 
     * @param bcc
     * the bcc value to add
     */
    public void addBcc(ResolvedEmailAddress bcc) {
        this.bcc.add(bcc);
        firePropertyChange(BCC_KEY, null, this.bcc);
    }

    /**
     * Set new addresses from the given list of addresses.
     * 
     * @param list
     * new list of addresses
     */
    public void setBcc(List<ResolvedEmailAddress> list) {
        this.bcc = new ArrayList<>(list);
        firePropertyChange(BCC_KEY, null, this.bcc);
    }

    /**
     * Adds the given bcc recipient into the list of bcc recipient
     * 
     * @param bcc
     */
    public void addBcc(String bcc) {
        addBcc(new ResolvedEmailAddress(bcc));
    }

    /**
     * Returns HTML text.
     * 
     * @return HTML text
     */
    public String getHtmlText() {
        return htmlText;
    }

    /**
     * Sets HTML text.
     * 
     * @param htmlText
     * the htmlText value to set
     */
    public void setHtmlText(String htmlText) {
        final String oldHtmlText = this.htmlText;
        this.htmlText = htmlText;
        firePropertyChange(HTML_KEY, oldHtmlText, this.htmlText);
    }

    /**
     * Returns text.
     * 
     * @return text
     */
    public String getText() {
        return text;
    }

    /**
     * Sets text value.
     * 
     * @param text
     * the text value to set
     */
    public void setText(String text) {
        final String oldText = this.text;
        this.text = text;
        firePropertyChange(TEXT_KEY, oldText, this.text);
    }

    /**
     * Replaces the attachments by a copy of the given list.
     * */
    public void setAttachment(List<Attachment> attachments) {
        // A null list throws NullPointerException from the ArrayList copy constructor.
        this.attachments = new ArrayList<>(attachments);
        firePropertyChange(ATTACHMENT_KEY, null, this.attachments);
    }

    void addAttachment(Attachment attachment) {
        // The old list is snapshotted before adding, so listeners get two distinct lists to
        // compare.
        final List<Attachment> oldAttachments = new ArrayList<>(this.attachments);
        attachments.add(attachment);
        firePropertyChange(ATTACHMENT_KEY, oldAttachments, this.attachments);
    }

    @Override
    public MementoInterface saveState() {
        return MementoBuilder.saveState(this);
    }

    @Override
    public String getMementoTypeId() {
        return MEMENTO_TYPE_ID;
    }

    @Override
    protected void restoreValidatedState(MementoInterface memento,
    StatefulObjectCacheInterface stateCache) {

        // Each scalar key that is missing from the memento keeps the current value as its default.
        setSubject(memento.getString(SUBJECT_KEY, getSubject()));

        // With no FROM child, the current sender is kept.
        MementoInterface child = memento.getChild(FROM_KEY);
        if (child != null) {
            child.setType("resolvedemail");
            setFrom(stateCache.restoreObjectState(child, getFrom()));
        }

        // Restored recipients are appended, not substituted, so restoring into a config that
        // already has entries keeps the old ones. Each entry fires its own event, in saved order.
        for (MementoInterface childMemento : memento.getChildren(TO_KEY)) {
            childMemento.setType("resolvedemail");
            // Every recipient restores into a fresh Unresolved placeholder, never into an existing
            // list entry.
            addTo(stateCache.restoreObjectState(childMemento, new ResolvedEmailAddress(ResolvedEmailAddress.Type.Unresolved, "", "", null, "")));
        }

        for (MementoInterface childMemento : memento.getChildren(CC_KEY)) {
            childMemento.setType("resolvedemail");
            addCc(stateCache.restoreObjectState(childMemento, new ResolvedEmailAddress(ResolvedEmailAddress.Type.Unresolved, "", "", null, "")));

        }

        for (MementoInterface childMemento : memento.getChildren(BCC_KEY)) {
            childMemento.setType("resolvedemail");
            addBcc(stateCache.restoreObjectState(childMemento, new ResolvedEmailAddress(ResolvedEmailAddress.Type.Unresolved, "", "", null, "")));
        }

        // Attachments are appended in saved order through addAttachment, which fires one event per
        // attachment.
        for (MementoInterface childMemento : memento.getChildren(ATTACHMENT_KEY)) {
            childMemento.setType("email_attachment");
            addAttachment(stateCache.restoreObjectState(childMemento, new Attachment()));
        }

        setHtmlText(memento.getString(HTML_KEY, getHtmlText()));
        setText(memento.getString(TEXT_KEY, getText()));
        setSubjectPrefix(memento.getString(PREFIX_KEY, getSubjectPrefix()));
    }

    @Override
    public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
        memento.putString(SUBJECT_KEY, getSubject());

        // The sender is null only after setFrom(null); then no FROM child is written, and a later
        // restore keeps whatever sender the target already has.
        if (from != null) {
            mementoCache.addMementoChild(memento, from, FROM_KEY);
        }

        if (to.size() > 0) {
            // Each recipient becomes its own child under the shared TO_KEY, and restore reads them
            // back in that order through getChildren.
            for (ResolvedEmailAddress emailAddress : to) {
                memento.addChild(mementoCache.saveObjectState(emailAddress, TO_KEY, true));
            }
        }

        if (cc.size() > 0) {
            for (ResolvedEmailAddress emailAddress : cc) {
                memento.addChild(mementoCache.saveObjectState(emailAddress, CC_KEY, true));
            }
        }

        if (bcc.size() > 0) {
            for (ResolvedEmailAddress emailAddress : bcc) {
                memento.addChild(mementoCache.saveObjectState(emailAddress, BCC_KEY, true));
            }
        }

        if (attachments.size() > 0) {
            for (Attachment attachment : attachments) {
                memento.addChild(mementoCache.saveObjectState(attachment, ATTACHMENT_KEY, true));
            }
        }

        // The body texts and prefix are written after all children, matching the order
        // restoreValidatedState reads them.
        memento.putString(HTML_KEY, getHtmlText());
        memento.putString(TEXT_KEY, getText());
        memento.putString(PREFIX_KEY, getSubjectPrefix());
    }

    @Override
    protected AbstractStatefulObject createInstanceForCopy() {
        return new EmailConfig();
    }

    /**
     * Method will concatenate list of email addresses into one string
     * 
     * @param list
     * list of email address, which will be concatenate into the String
     * @return concatenated list of addresses
     */
    public static String listToEmail(List<ResolvedEmailAddress> list) {
        // Recipients with a null or empty email are skipped with a warning rather than failing.
        // For example, a@x, "" and b@y give "a@x,b@y", and an empty list gives "". A null element
        // throws NullPointerException.
        StringBuilder builder = new StringBuilder();
        for (ResolvedEmailAddress part : list) {
            if (part.email == null || part.email.length() == 0) {
                logger.warning("Trying to use email recipient without email address: " + part.id + ", cannot send email to this recipient.");
            } else {
                builder.append(part.email).append(",");
            }
        }

        // All trailing commas are stripped, including any that end the last address itself. For
        // example, "a@x,b@y,," becomes "a@x,b@y".
        while (builder.length() > 0 && ",".charAt(0) == builder.charAt(builder.length() - 1)) {
            builder.setLength(builder.length() - 1);
        }

        return builder.toString();
    }

    /**
     * Adds given file as attachment.
     * 
     * @param file
     * The file which will be added as attachment
     * @throws IOException
     * If it was not possible to process the attachment
     */
    public void addExternalAttachment(File file) throws IOException {
        addAttachment(new Attachment(file, false));
    }

    /**
     * Adds given file as embedded attachment.
     * 
     * @param file
     * The file which will be added as embedded attachment
     * @throws IOException
     * If it was not possible to process the attachment
     */
    public void addEmbeddedAttachment(File file) throws IOException {
        addAttachment(new Attachment(file, true));
    }

    /**
     * Retrieves all external and embedded attachments of this mail as list of files.
     * 
     * @param tmpDir
     * directory used to obtain the attachment files
     * @return list of external and embedded attachments as files
     */
    public List<File> getExternalAndEmbeddedAttachments(File tmpDir) {
        return collectAttachments(Attachment.Type.NOT_SPECIFIED, tmpDir);
    }

    /**
     * Retrieves all external attachments of this mail as list of files.
     * 
     * @param tmpDir
     * directory used to obtain the attachment files
     * @return list of external attachments as files
     */
    public List<File> getExternalAttachments(File tmpDir) {
        return collectAttachments(Attachment.Type.EXTERNAL, tmpDir);
    }

    /**
     * Retrieves all embedded attachments of this mail as list of files.
     * 
     * @param tmpDir
     * directory used to obtain the attachment files
     * @return list of embedded attachments as files
     */
    public List<File> getEmbeddedAttachments(File tmpDir) {
        return collectAttachments(Attachment.Type.EMBEDDED, tmpDir);
    }

    /**
     * NOT_SPECIFIED reaches the default branch and collects every attachment. EMBEDDED and
     * EXTERNAL filter on isEmbeddedIntoHtml. The result keeps attachment order.
     */
    private List<File> collectAttachments(Attachment.Type type, File tmpDir) {
        List<File> fileList = new ArrayList<>();
        for (Attachment curAttachment : attachments) {
            switch (type) {
                default:
                    fileList.add(curAttachment.getAsFile(tmpDir));
                    break;
                case EMBEDDED:
                    if (curAttachment.isEmbeddedIntoHtml()) {
                        fileList.add(curAttachment.getAsFile(tmpDir));
                    }
                    break;
                case EXTERNAL:
                    if (!curAttachment.isEmbeddedIntoHtml()) {
                        fileList.add(curAttachment.getAsFile(tmpDir));
                    }
                    break;
            }
        }

        return fileList;
    }

    /**
     *
     * @return <b>true</b> if any attachment is configured; otherwise <b>false</b>
     */
	public boolean hasAttachments() {
		// This is true as soon as at least one attachment is present.
		return !CollectionUtils.isEmpty(attachments);
	}

    public void clearAttachments() {
        attachments.clear();
    }
}
