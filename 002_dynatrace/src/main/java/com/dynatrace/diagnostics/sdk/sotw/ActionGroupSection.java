/*
 * Groups action-group criteria into five named sections and renders each section as a one-line
 * summary. getSections walks a criteria list once and routes each Criteria by its Type into the
 * action, source page, target page, channel or XML request section; types it has no case for are
 * dropped. Each section keeps its criteria in the order they were added. toString joins the
 * criteria that have a non-empty pattern using Criteria.toString, and a section with nothing to
 * show renders as an empty string so callers can skip it.
 */
package com.dynatrace.diagnostics.sdk.sotw;

import java.util.ArrayList;
import java.util.List;

public class ActionGroupSection
{
    private String name;

    /**
     * Holds criteria in add order. getCriteriaList returns this same list object, so changes made
     * through it show up in toString.
     */
    private List<Criteria> criteria;

    public ActionGroupSection(String name) {
        this.name = name;
        this.criteria = new ArrayList<Criteria>();
    }

    public void addCriteria(Criteria criteria) {
        this.criteria.add(criteria);
    }

    public List<Criteria> getCriteriaList() {
        return criteria;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // A section with no criteria, or only empty patterns, yields "" rather than "name []".
        // formatCriteria is run a second time on the next line to build the real text.
        if (formatCriteria(criteria).length() == 0) return "";
        return name + " [" + formatCriteria(criteria) + "]";
    }

    private String formatCriteria(List<Criteria> criteria) {
        StringBuilder criteriaStringBuilder = new StringBuilder();

        for (Criteria crit : criteria) {
            // Criteria whose pattern is empty are left out of the text but stay in the list.
            if (!crit.getPattern().isEmpty()) {
                criteriaStringBuilder.append(crit.toString()).append(", ");
            }
        }
        // drop the trailing ", "
        if (criteriaStringBuilder.length() > 2) {
            // Removes the trailing comma and space left by the loop. For example, entries "A" and
            // "B" build "A, B, " (length 6), and the two deletions give "A, B". A length over 2
            // means at least one entry was appended.
            criteriaStringBuilder.deleteCharAt(criteriaStringBuilder.length() - 1);
            criteriaStringBuilder.deleteCharAt(criteriaStringBuilder.length() - 1);
        }

        return criteriaStringBuilder.toString();
    }

    /**
     * Split Criteria into Sections (groups)
     *
     * @param criteria criteria list
     * @return sections list
     */
    public static List<ActionGroupSection> getSections(List<Criteria> criteria) {
        List<ActionGroupSection> sections = new ArrayList<ActionGroupSection>();

        ActionGroupSection actionSection = new ActionGroupSection(Messages.ActionGroupsSection_NAME_ACTION_NAME);
        ActionGroupSection sourceSection = new ActionGroupSection(Messages.ActionGroupsSection_NAME_SOURCE_PAGE);
        ActionGroupSection destinationSection = new ActionGroupSection(Messages.ActionGroupsSection_NAME_TARGET_PAGE);
        ActionGroupSection channelSection = new ActionGroupSection(Messages.ActionGroupsSection_NAME_CHANNEL);
        ActionGroupSection restSection = new ActionGroupSection(Messages.ActionGroupsSection_NAME_XML_REQUEST);

        for (Criteria c : criteria) {
            switch (c.getType()) {
                case WEB_PAGELOADS_ACTION_NAME:
                case WEB_XHR_ACTION_NAME:
                case WEB_JSADK_ACTION_NAME:
                case MOBILE_AUTO_ACTION_NAME:
                case MOBILE_ADK_ACTION_NAME:
                case WEB_JSADK_ACTION_TYPE:
                    actionSection.addCriteria(c);
                    break;
                case WEB_PAGELOADS_SOURCE_TITLE:
                case WEB_XHR_TITLE:
                case WEB_JSADK_TITLE:
                case WEB_PAGELOADS_SOURCE_URL:
                case WEB_XHR_SOURCE_URL:
                case WEB_JSADK_URL:
                    sourceSection.addCriteria(c);
                    break;
                case WEB_PAGELOADS_DESTINATION_TITLE:
                case WEB_PAGELOADS_DESTINATION_URL:
                    destinationSection.addCriteria(c);
                    break;
                case WEB_PAGELOADS_CHANNEL:
                case WEB_JSADK_CHANNEL:
                case WEB_XHR_CHANNEL:
                    channelSection.addCriteria(c);
                    break;
                case WEB_XHR_AJAX_URL:
                    restSection.addCriteria(c);
                    break;
                // Other types fall through here and land in no section. These include
                // MOBILE_APPSTART_ACTION_NAME and the WEB_ACTION_NAME to WEB_AJAX_URL group.
                default:

            }
        }

        // All five sections are returned, even empty ones. The order is action, source, target,
        // XML request, channel, which differs from the order the sections were created in.
        sections.add(actionSection);
        sections.add(sourceSection);
        sections.add(destinationSection);
        sections.add(restSection);
        sections.add(channelSection);


        return sections;
    }
}
