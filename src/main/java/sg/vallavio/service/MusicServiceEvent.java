/*
 * Common marker type for every event handed to a state's handleEvent.
 */
package sg.vallavio.service;

public interface MusicServiceEvent {}
