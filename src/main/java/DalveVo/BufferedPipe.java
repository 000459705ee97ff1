/*
 * Buffered two-way byte pipe that uses one 131072-byte array for both input and output, tracked by
 * readPos and writePos. Reads take bytes from the array and call the subclass's fillBuffer when it
 * is empty. fillBuffer can use readFromSink, which reads the sink only up to the current frame's
 * length and parses the next length header when a frame ends. Writes fill the array and flush
 * through drainBuffer, which can use writeChunked to send a one-time header byte and prefix, then
 * length-framed chunks. setOutput must come before write, flush and finish, and setSink before
 * readFromSink.
 */
package DalveVo;

abstract class BufferedPipe extends FrameCodec implements ByteReader, ByteWriter {
   /**
    * Bytes left in the current input frame. -1 means no bound, and zero while sealed is set makes
    * readFromSink read another frame header.
    */
   private long limit = 0L;
   private boolean sealed = false;
   private ByteReader sink = null;
   private boolean firstWrite = true;
   private ByteWriter output = null;
   protected byte[] buffer;
   protected int readPos;
   protected int writePos;
   /**
    * New-format output not yet sent: writeChunked sends it in full 131072-byte chunks and finish
    * sends the rest.
    */
   private PacketBuffer pending;

   public BufferedPipe() {
      this.buffer = new byte[131072];
      this.readPos = 0;
      this.writePos = 0;
      this.pending = new PacketBuffer();
      this.pending.reset();
   }

   @Override
   public boolean isBuffered() {
      return true;
   }

   public abstract int readableCount();

   public void setLimit(long limit) {
      // Any negative value is stored as -1, the unbounded marker that readFromSink tests with
      // getLimit() >= 0.
      if (limit < 0L) {
         limit = -1L;
      }

      this.limit = limit;
   }

   public void setSealed(boolean sealed) {
      this.sealed = sealed;
   }

   public void setSink(ByteReader sink) {
      this.sink = sink;
   }

   public void setOutput(ByteWriter output) {
      this.output = output;
   }

   protected long getLimit() {
      return this.limit;
   }

   protected boolean isSealed() {
      return this.sealed;
   }

   protected boolean hasSink() {
      return this.sink != null;
   }

   protected boolean hasOutput() {
      return this.output != null;
   }

   @Override
   public int readByte() throws SendManagerException {
      // A subclass's fillBuffer signals end of input by leaving writePos at 0.
      if (this.readPos >= this.writePos) {
         this.fillBuffer();
         if (this.writePos == 0) {
            return -1;
         }
      }

      // Masked so byte values come back as 0 to 255, which keeps -1 free for end of input.
      return 255 & this.buffer[this.readPos++];
   }

   @Override
   public int readBytes(byte[] target, int length) throws SendManagerException {
      // Going through readByte first means -1 is returned only when no byte at all is available.
      // Length must be at least 1, since target[0] is always written. Example: with 3 buffered
      // bytes and length 5, one byte is read and two are copied; fillBuffer then runs, and if it
      // leaves writePos at 0 the call returns 3.
      int first = this.readByte();
      if (first == -1) {
         return first;
      } else {
         target[0] = (byte)first;
         int copied = 1;
         int remaining = length - 1;

         while(remaining > 0) {
            if (this.readPos >= this.writePos) {
               this.fillBuffer();
               if (this.writePos == 0) {
                  return copied;
               }
            }

            int chunk = remaining < this.writePos - this.readPos ? remaining : this.writePos - this.readPos;
            System.arraycopy(this.buffer, this.readPos, target, copied, chunk);
            remaining -= chunk;
            this.readPos += chunk;
            copied += chunk;
         }

         return copied;
      }
   }

   /**
    * Rewinds only the read position, so bytes already in the buffer can be read again; writePos is
    * kept.
    */
   public void reset() {
      this.readPos = 0;
   }

   @Override
   public void write(byte[] data, int length) throws SendManagerException {
      int sourcePos = 0;
      int chunk;

      for(int remaining = length; remaining > 0; remaining -= chunk) {
         // A full buffer is drained through flush first, so each pass copies at most the space
         // left free after drainBuffer.
         if (this.writePos >= 131072) {
            this.flush();
         }

         chunk = Math.min(remaining, 131072 - this.writePos);
         System.arraycopy(data, sourcePos, this.buffer, this.writePos, chunk);
         this.writePos += chunk;
         sourcePos += chunk;
      }

   }

   @Override
   public void flush() throws SendManagerException {
      this.drainBuffer();
      this.output.flush();
   }

   @Override
   public void finish(boolean close) throws SendManagerException {
      this.flush();
      this.onFinish();
      // Leftover new-format bytes go out under one more length header, written with false where
      // the full chunks in writeChunked use true. There can be up to 131072 of them, since
      // writeChunked keeps the remainder.
      if (this.pending.getLength() > 0) {
         PacketBuffer header = new PacketBuffer();
         FrameCodec.writeLength(header, this.pending.getLength(), false);
         this.output.write(header.getData(), header.getLength());
         this.output.write(this.pending.getData(), this.pending.getLength());
         this.pending.reset();
      }

      if (close) {
         this.output.finish(true);
      }

   }

   protected abstract void fillBuffer() throws SendManagerException;

   protected int readFromSink(byte[] target, int length) throws SendManagerException {
      int result = -1;
      if (this.sink == null) {
         throw new SendManagerException(105, SysUtil.message(105));
      }

      // A sealed stream at a zero limit means the frame just ended, so headers are read until one
      // gives a nonzero length or clears sealed.
      while (this.isSealed() && this.getLimit() == 0L) {
         this.readFrameHeader();
      }

      if (this.getLimit() >= 0L) {
         // Example: with limit 10 and length 4096, at most 10 bytes are requested from the sink.
         length = length < this.getLimit() ? length : (int)this.getLimit();
      }

      if (length <= 0) {
         return result;
      }

      int read = this.sink.readBytes(target, length);
      if (read < 0) {
         return read;
      }

      if (this.getLimit() >= 0L) {
         this.setLimit(this.getLimit() - (long)read);
         // Reading the next header as soon as a frame is used up lets the following call start
         // with the right limit.
         if (this.getLimit() == 0L) {
            this.readFrameHeader();
         }
      }

      return read;
   }

   protected abstract void drainBuffer() throws SendManagerException;

   protected void onFinish() throws SendManagerException {
   }

   protected void writeChunked(byte[] data, int length) throws SendManagerException {
      // The header byte and prefix are sent once per pipe. In the new format the prefix joins
      // pending, so it is counted in the first chunk's length.
      if (this.firstWrite) {
         PacketBuffer header = new PacketBuffer();
         this.writeFrameHeader(header);
         this.output.write(header.getData(), header.getLength());
         this.pending.reset();
         if (this.isNewFormat()) {
            this.pending.writeBytes(this.getPrefix(), 0, this.getPrefixLength());
         } else {
            this.output.write(this.getPrefix(), this.getPrefixLength());
         }

         this.firstWrite = false;
      }

      if (this.isNewFormat()) {
         // Example: with 300000 bytes pending, two 131072-byte chunks are sent and 37856 bytes
         // stay pending. The loop uses greater-than, so exactly 131072 bytes also stay for finish.
         this.pending.writeBytes(data, 0, length);

         // Emit full 131072-byte chunks, each preceded by its own length header.
         while(this.pending.getLength() > 131072) {
            PacketBuffer chunkHeader = new PacketBuffer();
            FrameCodec.writeLength(chunkHeader, 131072, true);
            this.output.write(chunkHeader.getData(), chunkHeader.getLength());
            this.output.write(this.pending.getData(), 131072);
            this.pending.removeFirst(131072);
         }
      } else {
         this.output.write(data, length);
      }

   }

   private void readFrameHeader() throws SendManagerException {
      if (this.isNewFormat() && this.isSealed() && this.hasSink()) {
         byte[] header = new byte[5];
         int next = this.sink.readByte();
         if (next < 0) {
            throw new SendManagerException(105, SysUtil.message(105));
         } else {
            header[0] = (byte)next;
            // Called with true, readLength's result is used as the count of length bytes still to
            // read after the lead byte, at most four to fit the array.
            long extraBytes = this.readLength(header, this.isNewFormat(), true);

            for(int i = 0; i < extraBytes; ++i) {
               next = this.sink.readByte();
               if (next < 0) {
                  throw new SendManagerException(105, SysUtil.message(105));
               }

               header[i + 1] = (byte)next;
            }

            this.setLimit(this.readLength(header, this.isNewFormat(), false));
            // sealed follows the header's partial flag, so readFromSink reads another header once
            // this frame's length is used up.
            this.setSealed(FrameCodec.isPartial(header[0]));
         }
      }
   }

   private void writeFrameHeader(PacketBuffer header) {
      int value;
      if (this.isNewFormat()) {
         // Example with tag 11: 128 | 64 | 11 gives 203.
         value = 128;
         value |= 64;
         // Only the low six bits of getPacketTag() fit in this form; the other form keeps four bits,
         // shifted left by two.
         value |= getPacketTag() & 63;
         header.writeUint8(value & 255);
      } else {
         value = 128;
         // Example with tag 11: 128 | 44 | 3 gives 175.
         value |= (getPacketTag() & 15) << 2;
         value |= 3;
         header.writeUint8(value & 255);
      }

   }
}
