package lpi.myboss.AgentList;
public class AgentMaps extends android.app.Activity {}
