package com.velsanix.wktinterface;

/**
 * Handed to PluginBase.initialize beside the PluginContext; it carries nothing yet.
 */
public class PluginParams {
}
