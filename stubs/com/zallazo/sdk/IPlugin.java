// Stand-in for the aggregator host's plug-in marker, written for this project.
package com.zallazo.sdk;

public interface IPlugin {
}
