package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

/**
 * Marks the tasks that load track info: MetadataLoadTask, HtmlLoadTask and StreamTask.
 */
public interface MetadataSource extends InfoLoadTask {
}
