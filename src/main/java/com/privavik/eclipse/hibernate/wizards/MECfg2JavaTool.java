package com.privavik.eclipse.hibernate.wizards;

import org.hibernate.tool.hbm2x.Cfg2JavaTool;

/**
 * The Cfg2JavaTool of the plug-in's exporters, which subclass it to give their own POJOClass
 * decorations.
 */
public class MECfg2JavaTool extends Cfg2JavaTool {
}
