package com.esri.arcgisruntime.internal.i;

import com.esri.arcgisruntime.internal.jni.CoreDestinationStatus;
import com.esri.arcgisruntime.internal.jni.CoreReroutingStrategy;
import com.esri.arcgisruntime.internal.jni.CoreVoiceGuidanceType;
import com.esri.arcgisruntime.internal.p.ParameterChecks;
import com.esri.arcgisruntime.navigation.DestinationStatus;
import com.esri.arcgisruntime.navigation.RouteTracker;
import com.esri.arcgisruntime.navigation.VoiceGuidance;

/** Static helper to convert between Java navigation value objects and corresponding JNI core objects. */
public final class NavigationTypeConverter {

  /**
   * Converts a {@link CoreDestinationStatus} into its corresponding {@link DestinationStatus}.
   *
   * @param coreDestinationStatus to be converted
   * @return DestinationStatus equivalent
   */
  public static DestinationStatus toDestinationStatus(CoreDestinationStatus coreDestinationStatus) {
    // Null is rejected here, before the switch is reached.
    ParameterChecks.requireNonNull(coreDestinationStatus, "coreDestinationStatus");

    final DestinationStatus destinationStatus;
    // The mapping is one-to-one, with underscores added on the Java side, e.g. NOTREACHED becomes
    // NOT_REACHED.
    switch (coreDestinationStatus) {
    case NOTREACHED:
      destinationStatus = DestinationStatus.NOT_REACHED;
      break;
    case APPROACHING:
      destinationStatus = DestinationStatus.APPROACHING;
      break;
    case REACHED:
      destinationStatus = DestinationStatus.REACHED;
      break;
    // Any core value without a case ends here, including constants added later. A new constant
    // needs a matching case.
    default:
      throw new UnsupportedOperationException(
          "Conversion from CoreDestinationStatus" + coreDestinationStatus + " to DestinationStatus is not supported.");
    }

    return destinationStatus;
  }

  /**
   * Converts a {@link CoreVoiceGuidanceType} into its corresponding {@link VoiceGuidance.Type}.
   *
   * @param coreVoiceGuidanceType to be converted
   * @return VoiceGuidance.Type equivalent
   */
  public static VoiceGuidance.Type toVoiceGuidanceType(CoreVoiceGuidanceType coreVoiceGuidanceType) {
    ParameterChecks.requireNonNull(coreVoiceGuidanceType, "coreVoiceGuidanceType");

    final VoiceGuidance.Type voiceGuidanceType;
    switch (coreVoiceGuidanceType) {
    case APPROACHINGMANEUVER:
      voiceGuidanceType = VoiceGuidance.Type.APPROACHING_MANEUVER;
      break;
    case ATMANEUVER:
      voiceGuidanceType = VoiceGuidance.Type.AT_MANEUVER;
      break;
    case APPROACHINGDESTINATION:
      voiceGuidanceType = VoiceGuidance.Type.APPROACHING_DESTINATION;
      break;
    // The same rule applies here: a core voice guidance type without a case throws rather than
    // mapping to a default.
    default:
      throw new UnsupportedOperationException("Conversion from CoreVoiceGuidanceType" + coreVoiceGuidanceType
          + " to VoiceGuidance.Type is not supported.");
    }
    return voiceGuidanceType;
  }

  /**
   * Converts a {@link RouteTracker.ReroutingStrategy} to the corresponding {@link CoreReroutingStrategy}.
   *
   * @param reroutingStrategy to be converted
   * @return the CoreReroutingStrategy equivalent.
   */
  public static CoreReroutingStrategy toCoreReroutingStrategy(RouteTracker.ReroutingStrategy reroutingStrategy) {

    final CoreReroutingStrategy coreReroutingStrategy;
    // There is no null check in this method. Switching on a null enum throws NullPointerException.
    switch (reroutingStrategy) {
    case TO_NEXT_STOP:
      coreReroutingStrategy = CoreReroutingStrategy.TONEXTSTOP;
      break;
    case TO_NEXT_WAYPOINT:
      coreReroutingStrategy = CoreReroutingStrategy.TONEXTWAYPOINT;
      break;
    case RESEQUENCE_STOPS_ONLY:
      coreReroutingStrategy = CoreReroutingStrategy.RESEQUENCESTOPSONLY;
      break;
    // A strategy without a case throws, so a new strategy needs a case here too.
    default:
      throw new UnsupportedOperationException(
          "Conversion from RouteTracker.ReroutingStrategy " + reroutingStrategy + " to CoreReroutingStrategy not supported.");
    }
    return coreReroutingStrategy;
  }
}
