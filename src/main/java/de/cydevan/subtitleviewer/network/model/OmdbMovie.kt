package de.cydevan.subtitleviewer.network.model

/**
 * OMDb's answer to OmdbService; none of its fields is read.
 */
class OmdbMovie
