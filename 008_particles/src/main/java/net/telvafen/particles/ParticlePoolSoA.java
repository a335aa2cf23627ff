package net.telvafen.particles;

/**
 * ParticlePoolSoA -- Zero-Allocation Particle Pool Array
 *
 * 1. Pre-allocates a fixed-size pool of particle attributes in SoA (Structure of Arrays) layout.
 * 2. Recycles particle slots when their lifetime expires.
 * 3. Rejects new particles when the pool capacity is reached.
 */
public class ParticlePoolSoA {

    private final int capacity;
    /**
     * Slots 0..activeCount-1 are always the live particles, packed densely. A slot index stays
     * valid only until the next tick, because removal moves the last particle into the freed slot.
     */
    private int activeCount = 0;

    // Structure of Arrays (SoA) layout:
    public final float[] posX;
    public final float[] posY;
    public final float[] posZ;

    public final float[] velX;
    public final float[] velY;
    public final float[] velZ;

    public final float[] colorR;
    public final float[] colorG;
    public final float[] colorB;
    public final float[] colorA;

    public final float[] scale;

    public final int[] age;
    public final int[] maxAge;
    public final int[] textureId; // Particle texture registry handle

    /**
     * Initializes the particle pool with a maximum particle capacity.
     * @param capacity maximum particle count
     */
    public ParticlePoolSoA(int capacity) {
        this.capacity = capacity;
        this.posX = new float[capacity];
        this.posY = new float[capacity];
        this.posZ = new float[capacity];
        
        this.velX = new float[capacity];
        this.velY = new float[capacity];
        this.velZ = new float[capacity];

        this.colorR = new float[capacity];
        this.colorG = new float[capacity];
        this.colorB = new float[capacity];
        this.colorA = new float[capacity];

        this.scale = new float[capacity];

        this.age = new int[capacity];
        this.maxAge = new int[capacity];
        this.textureId = new int[capacity];
    }

    /**
     * Allocates a particle from the pool. If pool is full, returns -1.
     * Thread-safe synchronous operation to avoid concurrent writes during tick.
     */
    public synchronized int allocateParticle(float px, float py, float pz,
                                              float vx, float vy, float vz,
                                              float r, float g, float b, float a,
                                              float s, int life, int texture) {
        // Full pool returns -1, so callers must check before indexing the arrays.
        if (activeCount >= capacity) {
            return -1; // Pool full
        }

        int index = activeCount++;
        posX[index] = px;
        posY[index] = py;
        posZ[index] = pz;

        velX[index] = vx;
        velY[index] = vy;
        velZ[index] = vz;

        colorR[index] = r;
        colorG[index] = g;
        colorB[index] = b;
        colorA[index] = a;

        scale[index] = s;

        age[index] = 0;
        maxAge[index] = life;
        textureId[index] = texture;

        return index;
    }

    /**
     * Updates all particles in the pool. Advances positions, applies gravity/drag,
     * and recycles dead particles.
     */
    public synchronized void tick(float gravity, float drag) {
        int i = 0;
        while (i < activeCount) {
            // Age rises before the check, so a life of N gives N-1 physics steps. A life of 1 or
            // less is removed on the first tick.
            age[i]++;
            if (age[i] >= maxAge[i]) {
                // Swap with last active particle and decrease active count
                swapRemove(i);
            } else {
                // Apply physics
                velY[i] -= gravity;

                // Gravity is applied before drag, so it is damped too. A drag of 1 means no
                // damping; 0.98 removes 2% of velocity per tick.
                velX[i] *= drag;
                velY[i] *= drag;
                velZ[i] *= drag;

                // Positions use the velocity already updated this tick.
                posX[i] += velX[i];
                posY[i] += velY[i];
                posZ[i] += velZ[i];
                i++;
            }
        }
    }

    private void swapRemove(int index) {
        int lastIndex = activeCount - 1;
        if (index != lastIndex) {
            posX[index] = posX[lastIndex];
            posY[index] = posY[lastIndex];
            posZ[index] = posZ[lastIndex];

            velX[index] = velX[lastIndex];
            velY[index] = velY[lastIndex];
            velZ[index] = velZ[lastIndex];

            colorR[index] = colorR[lastIndex];
            colorG[index] = colorG[lastIndex];
            colorB[index] = colorB[lastIndex];
            colorA[index] = colorA[lastIndex];

            scale[index] = scale[lastIndex];

            age[index] = age[lastIndex];
            maxAge[index] = maxAge[lastIndex];
            textureId[index] = textureId[lastIndex];
        }
        activeCount--;
    }

    public synchronized void clear() {
        // Array contents are left in place; the next allocation overwrites them.
        activeCount = 0;
    }

    public int getActiveCount() {
        return activeCount;
    }

    public int getCapacity() {
        return capacity;
    }
}
