/*
 * Provides the round_robin load-balancing policy: it always reports itself available, with
 * priority 5, and builds a RoundRobinLoadBalancer around each helper it is given.
 */
package io.grpc.util;

import io.grpc.LoadBalancer;
import io.grpc.LoadBalancerProvider;
import io.grpc.NameResolver;

import java.util.Map;

public final class RoundRobinLoadBalancerProvider extends LoadBalancerProvider {

  public static final int b = 0;

  @Override
  public LoadBalancer newLoadBalancer(LoadBalancer.Helper helper) {
    return new RoundRobinLoadBalancer(helper);
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  @Override
  public int getPriority() {
    return 5;
  }

  @Override
  public String getPolicyName() {
    return "round_robin";
  }

  /**
   * The raw policy map is ignored, so every call returns the same fixed config value whatever the
   * input.
   */
  @Override
  public NameResolver.ConfigOrError parseLoadBalancingPolicyConfig(Map<String, ?> rawLoadBalancingPolicyConfig) {
    return NameResolver.ConfigOrError.fromConfig("no service config");
  }
}
