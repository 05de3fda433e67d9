/*
 * Tables that map enum ordinals to small fixed case numbers for switch statements, one table per
 * enum. Each is sized from its enum's values() at class load. Any constant not listed keeps the
 * default 0.
 */
package com.zalrino.sholawatwalisongo.qasidahmp3.putradevnew;

final class EnumSwitchMaps {
   /**
    * Example: SHUFFLE's ordinal indexes a slot holding 2, so a switch on
    * playlistModeMap[mode.ordinal()] takes case 2.
    */
   static final int[] playlistModeMap = new int[PlaylistMode.values().length];
   static final int[] playlistStatusMap;
   static final int[] playerStateMap;
   static final int[] repeatModeMap;

   static {
      // Each assignment has its own catch, so a constant missing at run time leaves only that slot
      // at 0 and the rest still fill.
      try {
         playlistModeMap[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         playlistModeMap[PlaylistMode.SHUFFLE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      // The later tables are created here rather than at their declarations, and each is sized
      // before its slots are filled.
      playlistStatusMap = new int[PlaylistStatus.values().length];
      try {
         playlistStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         playlistStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      playerStateMap = new int[PlayerState.values().length];
      try {
         playerStateMap[PlayerState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         playerStateMap[PlayerState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         playerStateMap[PlayerState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         playerStateMap[PlayerState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      repeatModeMap = new int[RepeatMode.values().length];
      try {
         repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
   }
}
