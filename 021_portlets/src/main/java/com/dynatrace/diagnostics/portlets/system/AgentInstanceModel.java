/*
 * Models one agent instance in a group. It chooses and scales the agent's icon, holds an optional
 * runtime mapping (AgentInfo), derives a state code and state image from it, and keeps incoming
 * and outgoing link lists. initializeAgentModel picks the icon from the configured symbol, the
 * agent type or a detected application server. setAgentSymbolSize wraps it with the resize flag.
 * createPhysicalMapping and releasePhysicalMapping change the mapping and fire "state" so
 * listeners can refresh.
 */
package com.dynatrace.diagnostics.portlets.system;

import com.dynatrace.diagnostics.sdk.agent.shared.Constants;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentInstanceConfig;
import com.dynatrace.diagnostics.layout.SystemVisualData;
import com.dynatrace.diagnostics.sdk.dashboard.resources.Rectangle;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Image;

public class AgentInstanceModel extends AgentModel {

	private static final Logger logger = Logger.getLogger(AgentInstanceModel.class.getName());
	
	/**
	 * Non-negative codes index AGENT_STATE_SYMBOLS; -1 yields no state image.
	 */
	public static final int AGENT_STATE_NOTMAPPED = -1;
	public static final int AGENT_STATE_OFFLINE = 0;
	public static final int AGENT_STATE_OK = 1;
	public static final int AGENT_STATE_WARNINGS = 2;
	public static final int AGENT_STATE_ERRORS = 3;
	public static final int AGENT_STATE_NOTCONNECTED = 4;
	public static final int AGENT_STATE_LICENSE_ERROR = 5;
	public static final int AGENT_STATE_CAPTURE_OFF = 6;
	public static final int AGENT_STATE_UNCONFIGURED = 7;

	/**
	 * Indexed by state code, so the entry order must match the constants 0 to 7.
	 */
	private static final org.eclipse.swt.graphics.Image[] AGENT_STATE_SYMBOLS = new org.eclipse.swt.graphics.Image[] {
		ImageManager.instance().getImage("rt/state_ok.png"),
		ImageManager.instance().getImage("rt/state_ok.png"),
		ImageManager.instance().getImage("rt/state_ok.png"),
		ImageManager.instance().getImage("rt/state_ok.png"),
		ImageManager.instance().getImage("rt/state_uk.png"),
		ImageManager.instance().getImage("rt/state_license.png"),
		ImageManager.instance().getImage("rt/state_co.png"),
		ImageManager.instance().getImage("rt/state_uc.png")
	};
	
	/**
	 * A null value means the agent is not physically mapped.
	 */
	private AgentInfo agentInfo = null;
	/**
	 * When false, getAgentState reports NOTMAPPED even if agentInfo is set.
	 */
	private boolean showAgentStateSymbol = true;

	private ArrayList<AgentInstanceLinkModel> outgoingLinks = null;
	private ArrayList<AgentInstanceLinkModel> incomingLinks = null;

	/**
	 * Applied only while resize is true; otherwise the icon is sized 64x64.
	 */
	private int agentSymbolSize = 64;
	private int agentFontSize = 10;
	/**
	 * True only during setAgentSymbolSize's call to initializeAgentModel.
	 */
	private boolean resize = false;
	private String agentAlias = null;
	
	/**
	 * Defines a new agent in an empty AgentGroup.
	 * @param agentMatcher
	 * @param systemVisualData
	 */
	public AgentInstanceModel(AgentInstanceConfig agentMatcher, SystemVisualData systemVisualData) {
		// Empty group id and alias, no bounds, a 64-pixel symbol and a 10-point label.
		this("", "", agentMatcher, null, 64, 10, systemVisualData);
	}

	/**
	 * Defines a new agent within an existing group.
	 * @param agentMatcher
	 * @param agentGroupId
	 * @param agentAlias
	 * @param bounds
	 * @param systemVisualData
	 */
	public AgentInstanceModel(AgentInstanceConfig agentMatcher, String agentGroupId, String agentAlias, Rectangle bounds, SystemVisualData systemVisualData) {
		this(agentGroupId, agentAlias, agentMatcher, bounds, 64, 10, systemVisualData);
	}
	
	public AgentInstanceModel(String agentGroupId, String agentAlias, AgentInstanceConfig agentMatcher, Rectangle bounds,
			int symbolSize, int labelSize, SystemVisualData systemVisualData) {
		// Example id: group "G", alias "A", agent "app", host "h1" give "G:A:app@h1".
		super(agentGroupId + ":" + agentAlias + ":" + agentMatcher.getAgentName() + "@" + agentMatcher.getHostName(), agentGroupId, agentMatcher, bounds, systemVisualData);
		outgoingLinks = new ArrayList<AgentInstanceLinkModel>();
		incomingLinks = new ArrayList<AgentInstanceLinkModel>();
		// The fields are set before setAgentSymbolSize, which runs initializeAgentModel with
		// resize on so that the first icon is scaled to symbolSize.
		agentSymbolSize = symbolSize;
		agentFontSize = labelSize;
		this.agentAlias = agentAlias != null ? agentAlias : "";
		setAgentSymbolSize(symbolSize);
	}
	
	@Override
	protected void initializeAgentModel() {
		// Icon choice order: the agent type at ClientConstants.AGENT_TYPES[8] uses an
		// application-server image. An empty symbol falls back to a per-type default or the tier
		// image. Otherwise the configured symbol is decoded, and the decoded image is tracked for
		// disposal.
		String agentSymbolString = ((AgentInstanceConfig)agentMatcher).getSymbol();
		String agentType = ((AgentInstanceConfig)agentMatcher).getType();

		String property = null;
		if (agentInfo != null) {
			Properties properties = agentInfo.getProperties();

			property = properties.getProperty("agent.environment.detectedAppServer");
		}
		
		// for this agent type, use application server specific icon
		if (agentType != null && agentType.equals(ClientConstants.AGENT_TYPES[8])) {
			
			int platformIndex = 0;
			// The detected-server property holds an index into PLATFORM_NAMES; without it, index 0
			// is used.
			if(property != null) platformIndex = Integer.parseInt(property);
			String appServerBrand = Constants.PLATFORM_NAMES[platformIndex];
			symbol = ImageManager.getImageForAppServer(appServerBrand);
		} else if (agentSymbolString == null || agentSymbolString.equals("")) {
			if (agentType == null || agentType.equals("")) {
				symbol = ImageManager.instance().getImage("default/tier.png");
			} else {
				symbol = ImageManager.getDefaultImageForAgent(agentType);
			}
		} else {
			symbol = ImageManager.decodeBase64ToBinary(agentSymbolString);
			disposeableImages.add(symbol);
		}

		if (resize) {
			size.width = agentSymbolSize;
			size.height = agentSymbolSize;
		} else {
			size.width = 64;
			size.height = 64;
		}
		bounds.setSize(size.width, size.height);

		// The scaled copy replaces the icon and is tracked in disposeableImages. If scaling
		// returns null, the original is kept.
		if (symbol != null) {
			if (!symbol.isDisposed()) {
				Image oldSymbol = symbol;
				symbol = ImageManager.instance().resizeImage(oldSymbol, size.width, size.height);
				if (symbol == null)
					symbol = oldSymbol;
				else
					disposeableImages.add(symbol);
				disposeImage(oldSymbol);
			} else {
				logger.warning("symbol is disposed!");
			}
		}
	}

	/**
	 * Example: setAgentSymbolSize(32) yields a 32x32 icon. A later initializeAgentModel call with
	 * resize off yields 64x64 again.
	 */
	public void setAgentSymbolSize(int size) {
		agentSymbolSize = size;
		resize = true;
		initializeAgentModel();
		resize = false;
	}

	public void setAgentLabelFontSize(int size) {
		agentFontSize = size;
	}

	public int getAgentLabelFontSize() {
		return agentFontSize;
	}

	@Override
	public String getName() {
		// Before mapping, the configured symbolic name is shown; afterwards, the runtime instance
		// name.
		if (agentInfo == null)
			return ((AgentInstanceConfig)agentMatcher).getSymbolicName();
		return agentInfo.getInstanceName();
	}

	public String getAgentAlias() {
		return agentAlias;
	}

	@Override
	public String getToolTip() {
		// Alias and name on two lines, plus " (unconfigured)" for a temporary, unconfigured agent.
		String tooltip = getAgentAlias() + "\n" + getName();
		if (isTemporary && !isConfigured)
			tooltip += " (unconfigured)";
		return tooltip;
	}

	@Override
	protected boolean isResizeable() {
		return false;
	}

	/**
	 * Checks run in order: unconfigured, license, capture. For example, a connected, temporary,
	 * unconfigured agent with a bad license reports UNCONFIGURED.
	 */
	public int getAgentState() {
		if (showAgentStateSymbol && isPhysicalMapped()) {
			if (agentInfo.getConnected()) {
				if (isTemporary && !isConfigured)
					return AGENT_STATE_UNCONFIGURED;
				if (!agentInfo.isLicenseOk())
					return AGENT_STATE_LICENSE_ERROR;
				if (!agentInfo.isCapture())
					return AGENT_STATE_CAPTURE_OFF;
				return AGENT_STATE_OK;
			} else {
				return AGENT_STATE_NOTCONNECTED;
			}
		}
		return AGENT_STATE_NOTMAPPED;
	}

	public boolean isPhysicalMapped() {
		return agentInfo != null;
	}

	public AgentInfo getPhysicalMapping() {
		return agentInfo;
	}

	/**
	 * Clears the mapping, restores the state-symbol flag and fires "state" so views redraw.
	 */
	public void releasePhysicalMapping() {
		agentInfo = null;
		showAgentStateSymbol = true;
		firePropertyChange("state", null, null);
	}

	public void createPhysicalMapping(AgentInfo agentInfo, boolean showAgentStateSymbol) {
		this.agentInfo = agentInfo;
		this.showAgentStateSymbol = showAgentStateSymbol;

		String property = null;

		if(agentInfo != null) {
			Properties properties = agentInfo.getProperties();
			if(properties != null) {
				property = properties.getProperty("agent.environment.detectedAppServer");    
			}
		}
		// The icon is swapped only when a detected server is reported and the agent type matches.
		if(property != null){
			String agentType = ((AgentInstanceConfig)agentMatcher).getType();

			// for this agent type, use the detected application server specific icon
			if (agentType != null && agentType.equals(ClientConstants.AGENT_TYPES[8])) {
				int platformIndex = 0;
				platformIndex = Integer.parseInt(property);
				String appServerBrand = Constants.PLATFORM_NAMES[platformIndex];
				Image oldSymbol = symbol;
				symbol = ImageManager.getImageForAppServer(appServerBrand);
				if(oldSymbol != null && !oldSymbol.isDisposed()) {
					disposeImage(oldSymbol);
				}
			}
		}
		// The current icon is rescaled to the model's size and the previous image is passed to
		// disposeImage.
		if (symbol != null) {
			if (!symbol.isDisposed()) {
				Image oldSymbol = symbol;
				symbol = ImageManager.instance().resizeImage(oldSymbol, size.width, size.height);
				if (symbol == null)
					symbol = oldSymbol;
				else
					disposeableImages.add(symbol);
				disposeImage(oldSymbol);
			} else {
				logger.warning("symbol is disposed!");
			}
		}

		firePropertyChange("state", null, null);
	}

	/**
	 * NOTMAPPED (-1) gives null; other codes select an image from the table.
	 */
	public Image getSateSymbol() {
		int agentState = getAgentState();
		if (agentState < 0)
			return null;
		return AGENT_STATE_SYMBOLS[agentState];
	}

	/**
	 * Fires with the live list as old value and the link as new value.
	 */
	public void addOutgoingLink(AgentInstanceLinkModel linkModel) {
		outgoingLinks.add(linkModel);
		firePropertyChange("outgoinglink", outgoingLinks, linkModel);
	}

	public void addIncomingLink(AgentInstanceLinkModel linkModel) {
		incomingLinks.add(linkModel);
		firePropertyChange("incominglink", incomingLinks, linkModel);
	}

	public void removeOutgoingLink(AgentInstanceLinkModel linkModel) {
		outgoingLinks.remove(linkModel);
		firePropertyChange("outgoinglink", outgoingLinks, linkModel);
	}

	public void removeIncomingLink(AgentInstanceLinkModel linkModel) {
		incomingLinks.remove(linkModel);
		firePropertyChange("incominglink", incomingLinks, linkModel);
	}

	public List<AgentInstanceLinkModel> getOutgoingLinks() {
		return outgoingLinks;
	}

	public List<AgentInstanceLinkModel> getIncomingLinks() {
		return incomingLinks;
	}

}
